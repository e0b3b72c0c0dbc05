/*
 * Imports a PGFN text file into a PgfnArquivo record, then tracks that record's situation through
 * import, validation and processing. importArquivo first checks that a PGFN configuration exists
 * for the main entity and the current year, and rejects content already imported, matched by its
 * SHA-256 hash. It then reads the header line into a DTO, saves the record, sends the file to the
 * shared storage service, and saves the returned storage ID and the hash on the same record. Each
 * public status method loads a record by ID, sets one SituacaoArquivoPgfn value and saves it; this
 * class does not enforce any order among them.
 */
package br.com.ralronex.tributos.service.supersimples.pgfn;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnArquivo;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoDTO;
import br.com.ralronex.tributos.enums.supersimples.pgfn.SituacaoArquivoPgfn;
import br.com.ralronex.tributos.repository.supersimples.pgfn.PgfnArquivoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@RequiredArgsConstructor
@Slf4j
public class PgfnArquivoService extends CrudService<PgfnArquivo, Long> {

    private final PgfnArquivoRepository pgfnArquivoRepository;
    private final PgfnConfiguracaoService pgfnConfiguracaoService;
    private final ArquivoStorageFeignClient arquivoStorageFeignClient;

    /**
     * The record is saved before the upload because its generated ID is needed for the storage
     * metadata, and the hash is set on the record only in the upload step that follows.
     */
    public PgfnArquivo importArquivo(final MultipartFile file) throws IOException {
        validateConfiguracao();
        final String hash = calculateHashArquivo(file);
        validateHashArquivo(hash);
        final PgfnArquivoDTO pgfnArquivoDTO = buildPgfnArquivoDTO(file, SecurityUtils.getUserAise());
        validateTipoRegistro(pgfnArquivoDTO.getTipoRegistro());
        final PgfnArquivo pgfnArquivo = saveArquivo(pgfnArquivoDTO);
        uploadArquivo(pgfnArquivo, file, hash);
        return pgfnArquivo;
    }

    public void validateConfiguracao() {
        pgfnConfiguracaoService.validateConfiguracao();
    }

    /**
     * Decodes the whole upload as UTF-8 and hashes that text, giving 64 lowercase hex characters,
     * so two uploads with the same content map to the same hash whatever their file names.
     */
    private String calculateHashArquivo(final MultipartFile file) throws IOException {
        final String fileContent = new String(file.getBytes(), StandardCharsets.UTF_8);
        return DigestUtils.sha256Hex(fileContent);
    }

    /**
     * Rejects content whose hash is already on a saved record; records whose import ended with
     * ERRO_IMPORTACAO have their hash cleared, so they no longer block a new import.
     */
    private void validateHashArquivo(final String hash) {
        findByHash(hash).ifPresent(existingFile -> {
            throw new EloValidationException(String.format("O arquivo já foi importado com o ID %d.", existingFile.getId()));
        });
    }

    private Optional<PgfnArquivo> findByHash(final String hash) {
        return pgfnArquivoRepository.findByHash(hash);
    }

    /**
     * Only a header whose record type is 0 is accepted; any other value, such as 1, fails with
     * IllegalArgumentException rather than EloValidationException.
     */
    public void validateTipoRegistro(Long tipoRegistro) {
        if (!tipoRegistro.equals(0L)) {
            throw new IllegalArgumentException("Cabeçalho inválido no arquivo PGFN.");
        }
    }

    private PgfnArquivo saveArquivo(final PgfnArquivoDTO pgfnArquivoDTO) {
        return pgfnArquivoRepository.save(PgfnArquivoDTO.of(pgfnArquivoDTO));
    }

    /**
     * Only the first line is read, using the platform default charset, and it is passed with the
     * original file name and the user to the DTO constructor; an empty file passes null as that
     * line, and read errors are rethrown as unchecked exceptions.
     */
    private PgfnArquivoDTO buildPgfnArquivoDTO(final MultipartFile file, final String usuario) {
        try (BufferedReader br = new BufferedReader(new InputStreamReader(file.getInputStream()))) {
            return new PgfnArquivoDTO(br.readLine(), file.getOriginalFilename(), usuario);
        } catch (IOException e) {
            throw new RuntimeException("Erro ao processar o cabeçalho do arquivo PGFN.", e);
        }
    }

    private void uploadArquivo(final PgfnArquivo pgfnArquivo, final MultipartFile file, final String hash) {
        // The metadata links the stored copy back to the saved record by its ID.
        final Map<String, String> metadados = new HashMap<>();
        metadados.put("idPgfnArquivo", pgfnArquivo.getId().toString());

        final ArquivoDTO arquivoDTO = new ArquivoDTO(
                null,
                file.getOriginalFilename(),
                SecurityUtils.getUserId(),
                TipoArquivoEnum.OUTROS,
                Modulo.OXY_TRIBUTOS,
                "/pgfn-arquivo",
                LocalDate.now(),
                "text/plain",
                null,
                null,
                metadados
        );

        // The storage service's ID for the file and the content hash are kept on the record, and
        // the second save persists both.
        final ArquivoDTO storageResponse = arquivoStorageFeignClient.createWithFile(arquivoDTO, file);
        pgfnArquivo.setIdArquivo(storageResponse.getId());
        pgfnArquivo.setHash(hash);
        pgfnArquivoRepository.save(pgfnArquivo);
    }

    /**
     * Shared by every status method below. ERRO_IMPORTACAO also clears the hash so the same file
     * can be uploaded again; the other failure states keep it.
     */
    private void updateSituacaoArquivo(final Long idArquivoPgfn, final SituacaoArquivoPgfn situacao) {
        final PgfnArquivo pgfnArquivo = pgfnArquivoRepository.findOne(idArquivoPgfn);
        pgfnArquivo.setSituacao(situacao);
        if (SituacaoArquivoPgfn.ERRO_IMPORTACAO.equals(situacao)) {
            pgfnArquivo.setHash(null);
        }
        pgfnArquivoRepository.save(pgfnArquivo);
    }

    public void iniciarImportacao(final Long idArquivoPgfn) {
        updateSituacaoArquivo(idArquivoPgfn, SituacaoArquivoPgfn.IMPORTANDO);
    }

    public void finalizarImportacao(final Long idArquivoPgfn) {
        updateSituacaoArquivo(idArquivoPgfn, SituacaoArquivoPgfn.IMPORTADO);
    }

    public void finalizarImportacaoComErro(final Long idArquivoPgfn) {
        updateSituacaoArquivo(idArquivoPgfn, SituacaoArquivoPgfn.ERRO_IMPORTACAO);
    }

    public void iniciarValidacao(final Long idArquivoPgfn) {
        updateSituacaoArquivo(idArquivoPgfn, SituacaoArquivoPgfn.VALIDANDO);
    }

    public void finalizarValidacao(final Long idArquivoPgfn) {
        updateSituacaoArquivo(idArquivoPgfn, SituacaoArquivoPgfn.VALIDADO);
    }

    public void finalizarValidacaoComErro(final Long idArquivoPgfn) {
        updateSituacaoArquivo(idArquivoPgfn, SituacaoArquivoPgfn.ERRO_VALIDACAO);
    }

    public void iniciarProcessamento(final Long idArquivoPgfn) {
        updateSituacaoArquivo(idArquivoPgfn, SituacaoArquivoPgfn.PROCESSANDO);
    }

    public void finalizarProcessamento(final Long idArquivoPgfn) {
        updateSituacaoArquivo(idArquivoPgfn, SituacaoArquivoPgfn.PROCESSADO);
    }

    public void finalizarProcessamentoComErro(final Long idArquivoPgfn) {
        updateSituacaoArquivo(idArquivoPgfn, SituacaoArquivoPgfn.ERRO_PROCESSAMENTO);
    }

}
