/*
 * Turns an uploaded DASSENDA archive into a stored, deduplicated import record, then tracks that
 * record's state and the state of its calculation lines. validateAndSaveArquivo checks the
 * municipality TOM parameter and hashes the upload, rejecting a hash already on record. It then
 * extracts the upload to a temporary file and writes a derived file from it using that parameter.
 * Next it saves a DassendaArquivo in CRIADO state and sends the derived file to remote storage,
 * deleting both temporary files afterwards. The status methods move a saved record between import
 * and validation states by id, verificarCalculo marks a calculation line by whether a matching
 * taxpayer registration exists, and searchCalculos pages one file's lines through an RSQL filter.
 */
package br.com.ralronex.tributos.service.supersimples.dassenda;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivo;
import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivoCalculo;
import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoCalculoDTO;
import br.com.ralronex.tributos.enums.supersimples.dassenda.SituacaoArquivoDassenda;
import br.com.ralronex.tributos.enums.supersimples.dassenda.SituacaoCalculoArquivoDassenda;
import br.com.ralronex.tributos.repository.supersimples.dassenda.DassendaArquivoCalculoRepository;
import br.com.ralronex.tributos.repository.supersimples.dassenda.DassendaArquivoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.tributos.util.FileUtilsDassenda;
import br.com.ralronex.tributos.util.MultipartFileUtil;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@RequiredArgsConstructor
@Service
@Slf4j
public class DassendaArquivoService extends CrudService<DassendaArquivo, Long> {

    private final DassendaArquivoRepository repository;
    private final DassendaArquivoCalculoRepository calculoRepository;
    private final ParametroGeralService parametroGeralService;
    private final CadastroGeralService cadastroGeralService;
    /**
     * Remote storage client; the id it returns is kept on the record as idArquivo.
     */
    private final ArquivoStorageFeignClient arquivoStorageFeignClient;

    /**
     * Order matters here: the parameter and duplicate checks run before anything is extracted to
     * disk, so a rejected upload creates no temporary files. Errors surface as
     * EloValidationException for a missing parameter, a duplicate or a processing failure, and as
     * IOException from reading or extracting the upload.
     */
    public DassendaArquivo validateAndSaveArquivo(MultipartFile file) throws IOException {
        validateParametroCodigoTomMunicipio();

        // The hash is taken over the original uploaded content, not the derived file, so uploading
        // the same archive again is caught even though what gets stored differs.
        final var hash = calculateHashArquivo(file);
        validateHashArquivo(hash);

        Path path = FileUtils.unzipMultiPartFileAndSaveTxt(file);
        // Declared outside the try so the finally block can see it; it stays null if processing
        // throws before returning a path.
        Path pathArquivoFiltrado = null;
        try {
            pathArquivoFiltrado = processarArquivoDassenda(path);

            MultipartFile arquivoFiltrado = MultipartFileUtil.createMultipartFileByPath(pathArquivoFiltrado);
            // Saved first because the upload metadata needs the generated id.
            DassendaArquivo dassendaArquivo = createAndSave(arquivoFiltrado);

            // The hash is written only after storage returns, so if the upload fails the record
            // keeps no hash and the duplicate check will not match it.
            uploadArquivo(dassendaArquivo, arquivoFiltrado, hash);
            return dassendaArquivo;
        } finally {
            if (pathArquivoFiltrado != null) {
                FileUtils.deleteArquivoByPath(pathArquivoFiltrado);
            }
            if (path != null) {
                FileUtils.deleteArquivoByPath(path);
            }
        }
    }

    /**
     * Any IOException from the derivation is rethrown as EloValidationException, so callers see
     * only that exception type.
     */
    private Path processarArquivoDassenda(Path path) {
        validatePath(path);

        try {
            // Reads the parameter again rather than relying on the earlier check, and validates it
            // again before use.
            String codigoTOM = parametroGeralService.getParamValueAsString(
                    ParametroGeralEnum.CODIGO_TOM_MUNICIPIO,
                    ModuloEnum.MODULO_TRIBUTARIO.getValue()
            );

            validateCodigoTOM(codigoTOM);

            Path pathArquivoFiltrado = path.getParent().resolve("filtered_" + path.getFileName().toString());

            FileUtilsDassenda.createFileDassendaFiltrado(
                    path.toString(),
                    pathArquivoFiltrado.toString(),
                    codigoTOM
            );

            log.info("Arquivo DASSENDA filtrado criado: {}", pathArquivoFiltrado);
            return pathArquivoFiltrado;

        } catch (IOException e) {
            log.error("Erro ao processar arquivo DASSENDA: {}", e.getMessage(), e);
            throw new EloValidationException("Erro ao processar arquivo DASSENDA: " + e.getMessage());
        }
    }

    private void validateCodigoTOM(String codigoTOM) {
        if (StringUtils.isBlank(codigoTOM)) {
            throw new EloValidationException("O parâmetro CODIGOTOM deve ser preenchido antes da importação");
        }
    }

    private void validatePath(Path path) {
        if (Objects.isNull(path)) {
            throw new EloValidationException("Path do arquivo descompactado não encontrado");
        }
    }

    /**
     * Early guard so that a missing TOM parameter fails before hashing or extraction; its message
     * differs from the one in validateCodigoTOM.
     */
    private void validateParametroCodigoTomMunicipio() {
        String codigoTom = parametroGeralService.getParamValueAsString(
                ParametroGeralEnum.CODIGO_TOM_MUNICIPIO,
                ModuloEnum.MODULO_TRIBUTARIO.getValue()
        );

        if (StringUtils.isBlank(codigoTom)) {
            throw new EloValidationException("Parâmetro 'CODIGOTOM' não configurado.");
        }
    }

    private String calculateHashArquivo(MultipartFile file) throws IOException {
        String fileContent = new String(file.getBytes(), StandardCharsets.UTF_8);
        return DigestUtils.sha256Hex(fileContent);
    }

    /**
     * Any stored record with the same hash blocks the import, and the message reports that
     * record's id.
     */
    private void validateHashArquivo(String hash) {
        repository.findByHash(hash).ifPresent(existingFile -> {
            throw new EloValidationException(String.format("O arquivo já foi importado com o código %d.", existingFile.getId()));
        });
    }

    /**
     * New records start as CRIADO with today's date and the current user; uploadArquivo fills in
     * the hash and storage id later.
     */
    private DassendaArquivo createAndSave(MultipartFile file) {
        DassendaArquivo dassendaArquivo = new DassendaArquivo();
        dassendaArquivo.setData(LocalDate.now());
        dassendaArquivo.setUsuario(SecurityUtils.getUserAise());
        dassendaArquivo.setNomeArquivo(file.getOriginalFilename());
        dassendaArquivo.setSituacao(SituacaoArquivoDassenda.CRIADO);
        return save(dassendaArquivo, null);
    }

    /**
     * Stores the file under /dassenda-arquivos tagged with the record id as metadata, then saves
     * the returned storage id and the hash on the record in a second save.
     */
    private void uploadArquivo(DassendaArquivo dassendaArquivo, MultipartFile file, String hash) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("idDassendaArquivo", dassendaArquivo.getId().toString());

        ArquivoDTO arquivoDTO = new ArquivoDTO(
                null,
                file.getOriginalFilename(),
                SecurityUtils.getUserId(),
                TipoArquivoEnum.OUTROS,
                Modulo.OXY_TRIBUTOS,
                "/dassenda-arquivos",
                LocalDate.now(),
                "text/plain",
                null,
                null,
                metadata);
        ArquivoDTO storageResponse = arquivoStorageFeignClient.createWithFile(arquivoDTO, file);

        dassendaArquivo.setIdArquivo(storageResponse.getId());
        dassendaArquivo.setHash(hash);
        save(dassendaArquivo, null);
    }

    /**
     * Shared by the public status methods below; it sets whatever state is requested without
     * checking the current one, so callers are responsible for the order.
     */
    private void updateSituacaoArquivo(Long id, SituacaoArquivoDassenda situacao) {
        final DassendaArquivo dassendaArquivo = findOne(id);
        dassendaArquivo.setSituacao(situacao);

        // Clearing the hash lets the same file pass the duplicate check again
        if (SituacaoArquivoDassenda.ERRO_IMPORTACAO.equals(situacao)) {
            dassendaArquivo.setHash(null);
        }

        save(dassendaArquivo, null);
    }

    public void iniciarImportacao(Long id) {
        updateSituacaoArquivo(id, SituacaoArquivoDassenda.IMPORTANDO);
    }

    public void finalizarImportacao(Long id) {
        updateSituacaoArquivo(id, SituacaoArquivoDassenda.IMPORTADO);
    }

    public void finalizarImportacaoComErro(Long id) {
        updateSituacaoArquivo(id, SituacaoArquivoDassenda.ERRO_IMPORTACAO);
    }

    public void iniciarValidacao(Long id) {
        updateSituacaoArquivo(id, SituacaoArquivoDassenda.VALIDANDO);
    }

    public void finalizarValidacao(Long id) {
        updateSituacaoArquivo(id, SituacaoArquivoDassenda.VALIDADO);
    }

    public void finalizarValidacaoComErro(Long id) {
        updateSituacaoArquivo(id, SituacaoArquivoDassenda.ERRO_VALIDACAO);
    }

    /**
     * verificarCalculo only changes the entity in memory, so this save is what persists the new
     * state and message.
     */
    public void findCalculoAndVerificar(Long id) {
        DassendaArquivoCalculo calculo = calculoRepository.findOne(id);
        verificarCalculo(calculo);
        calculoRepository.save(calculo);
    }

    /**
     * Prefers the headquarters CNPJ and falls back to the CPF; if both are missing, toString on a
     * null CPF throws, and verificarCalculo turns that into ERRO_VALIDACAO.
     */
    private String getCnpjCpfbyCalculo(DassendaArquivoCalculo calculo) {
        return !StringUtils.isBlank(calculo.getCnpjMatriz()) ? calculo.getCnpjMatriz() : calculo.getCpf().toString();
    }

    /**
     * Never rethrows. A found registration gives VALIDADO and clears the message, no registration
     * gives ERRO_VALIDACAO with a fixed message, and any exception gives ERRO_VALIDACAO with its
     * text truncated. Callers must save the entity themselves.
     */
    public void verificarCalculo(DassendaArquivoCalculo calculo) {
        try {
            String cnpjCpf = getCnpjCpfbyCalculo(calculo);
            Optional<CadastroGeral> cadastroGeral = findMaxCadastro(cnpjCpf);

            if (cadastroGeral.isPresent()) {
                updateSituacaoCalculo(calculo, SituacaoCalculoArquivoDassenda.VALIDADO, null);
            } else {
                String mensagem = "Contribuinte não cadastrado no sistema.";
                updateSituacaoCalculo(calculo, SituacaoCalculoArquivoDassenda.ERRO_VALIDACAO, mensagem);
            }
        } catch (Exception e) {
            String mensagem = truncateMessageItem(String.format("Erro ao verificar item. Erro: %s", e.getMessage()));
            updateSituacaoCalculo(calculo, SituacaoCalculoArquivoDassenda.ERRO_VALIDACAO, mensagem);

        }
    }

    private void updateSituacaoCalculo(DassendaArquivoCalculo calculo,
                                       SituacaoCalculoArquivoDassenda situacao,
                                       String mensagem) {
        calculo.setSituacao(situacao);
        calculo.setMensagem(mensagem);
    }

    /**
     * Among all registrations for the document, keeps the one with the largest getCadastroGeral
     * value; an empty result means the taxpayer counts as unregistered.
     */
    private Optional<CadastroGeral> findMaxCadastro(String cnpj) {
        return cadastroGeralService.findByPessoaCnpjCpf(cnpj).stream()
                .max(Comparator.comparing(CadastroGeral::getCadastroGeral));
    }

    /**
     * Caps the message at 1000 characters, e.g. a 1200-character error keeps only its first 1000.
     */
    private String truncateMessageItem(String mensagem) {
        final int MAX_LENGTH = 1000;
        return mensagem.length() > MAX_LENGTH ?
                mensagem.substring(0, MAX_LENGTH) :
                mensagem;
    }

    /**
     * Always restricts results to the given file. For example, id 5 with search situacao==VALIDADO
     * becomes (dassendaArquivo.id==5) and (situacao==VALIDADO), and the parentheses keep an or
     * inside the search from widening the id filter.
     */
    public Page<DassendaArquivoCalculoDTO> searchCalculos(Long id, String search, Pageable pageable) {
        String queryId = String.format("dassendaArquivo.id==%d", id);
        // Unbalanced parentheses are rejected because a stray closing parenthesis could end the
        // wrapper early and move part of the search outside the id restriction.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // A blank search uses the id condition alone.
        String queryFinal = org.openl.util.StringUtils.isBlank(search) ? queryId : String.format("(%s) and (%s)", queryId, search);
        Specification<DassendaArquivoCalculo> specification = RsqlUtils.createSpecFrom(getEm(), queryFinal);
        // Converts each entity in the page to a DTO while keeping the paging metadata.
        return calculoRepository.findAll(specification, pageable).map(DassendaArquivoCalculoDTO::new);
    }

    /**
     * Returns empty for an unknown id, unlike findCalculoAndVerificar, which loads with findOne.
     */
    public Optional<DassendaArquivoCalculo> findCalculoById(Long id) {
        return calculoRepository.findById(id);
    }
}
