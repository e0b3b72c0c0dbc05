/*
 * Collects the document attachments for a petition, or for a single registry given by its type and
 * number, and returns them Base64-encoded. For each registry it lists the images whose file type
 * matches the configured matrícula parameter, plus the first communication that has a stored file.
 * Each file is downloaded from object storage through the MinIO client that ResolversHandler
 * provides. The petition path gathers distinct registries from the petition's certidões and
 * delegates to the two build helpers, while the per-registry path repeats the same steps inline.
 * Download failures are logged and skipped, so a partial list may be returned, but an unset
 * matrícula file-type parameter aborts the whole call.
 */
package br.com.ralronex.tributos.service.documento;

import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.procuradoria.dto.TipoDocumentoAnexo;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.AnexoCadastroTributosDTO;
import br.com.ralronex.tributos.repository.CadastroGeralImagemRepository;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Read-only at class level, so navigation from the petition to its certidões and registries, and
 * every repository query, runs inside the public method's transaction.
 */
@Slf4j
@Service
@RequiredArgsConstructor
@Transactional(readOnly = true)
public class IntegracaoProcuradoriaAnexoService {

    /**
     * Fallback for images stored without a MIME type, and the fixed type given to every
     * communication attachment.
     */
    private static final String MIME_TYPE_PDF = "application/pdf";
    /**
     * Prefix joined to a communication's print-file id to form its storage key, e.g. id 123 gives
     * "oxy_tributos/123".
     */
    private static final String CAMINHO_COMUNICADO_S3 = "oxy_tributos/";

    private final DocumentoService documentoService;
    private final CadastroGeralImagemRepository cadastroGeralImagemRepository;
    private final ComunicadoCadastroRepository comunicadoCadastroRepository;
    private final ResolversHandler resolversHandler;
    private final ArquivoStorageFeignClient arquivoStorageFeignClient;
    private final ParametroGeralService parametroGeralService;

    /**
     * An unknown petition number/year yields an empty list with a warning rather than an
     * exception.
     */
    public List<AnexoCadastroTributosDTO> getAnexosCadastroPorPeticao(Long numero, Long exercicio) {

        Optional<Documento> peticaoOpt = documentoService
            .findDocumentoByNumeroDocumentoExercicioTipo(numero, exercicio);

        if (peticaoOpt.isEmpty()) {
            log.warn("Petição {}/{} não encontrada para busca de anexos.", numero, exercicio);
            return List.of();
        }

        List<AnexoCadastroTributosDTO> anexos = new ArrayList<>();
        Documento peticao = peticaoOpt.get();
        // Read once before the loop, so an unset parameter throws before any download, even when
        // the petition has no certidões.
        Long tipoArquivoMatriculaId = getTipoArquivoMatriculaId();

        // distinct() relies on CadastroGeral equality, so a registry referenced by several
        // certidões contributes its attachments only once.
        peticao.getCertidoesDividaAtivaPeticao()
            .stream()
            .map(Documento::getCadastroGeral)
            .distinct()
            .forEach(cadastroGeral -> {
                // For each registry, its matrícula images are added first, followed by its
                // communication, if any.
                anexos.addAll(buildAnexosCadastro(cadastroGeral, TipoDocumentoAnexo.MATRICULA_IMOVEL, tipoArquivoMatriculaId));
                anexos.addAll(buildAnexosComunicado(cadastroGeral));
            });

        return anexos;
    }

    /**
     * Downloads every image of the given file type linked to the registry's id and wraps each one
     * as a DTO tagged with the given attachment type.
     */
    private List<AnexoCadastroTributosDTO> buildAnexosCadastro(
        CadastroGeral cadastroGeral,
        TipoDocumentoAnexo tipo,
        Long idTipoArquivo
    ) {
        var imagens = cadastroGeralImagemRepository
            .findAllByIdCadastroGeralAndTipoArquivoId(cadastroGeral.getId(), idTipoArquivo);

        var anexos = new ArrayList<AnexoCadastroTributosDTO>();

        for (var imagem : imagens) {
            try {
                byte[] conteudo = baixarArquivoUnico(imagem.getId());
                // A missing MIME type defaults to PDF. A missing description names the file as
                // type plus registry number, e.g. MATRICULA_IMOVEL_1234.
                String mimeType = Optional.ofNullable(imagem.getMimeType()).orElse(MIME_TYPE_PDF);
                String nomeArquivo = Optional.ofNullable(imagem.getDescricao())
                    .orElse(tipo.name() + "_" + cadastroGeral.getCadastroGeral());

                anexos.add(AnexoCadastroTributosDTO.builder()
                    .tipo(tipo.name())
                    .nomeArquivo(nomeArquivo)
                    .mimeType(mimeType)
                    .conteudoBase64(Base64.getEncoder().encodeToString(conteudo))
                    .tipoCadastro(cadastroGeral.getTipoCadastro().getValue())
                    .cadastroGeral(cadastroGeral.getCadastroGeral())
                    .build());
            } catch (Exception e) {
                // Catching per image keeps one unreadable or absent file from discarding the
                // others. Only the exception message is logged, without the stack trace.
                log.warn("Falha ao baixar {} (id={}) do cadastro {}/{}: {}",
                    tipo.getDescricao(), imagem.getId(), cadastroGeral.getTipoCadastro(), cadastroGeral.getCadastroGeral(), e.getMessage());
            }
        }
        return anexos;
    }

    /**
     * Returns at most one attachment, built from the first row the repository returns. Which
     * communication that is depends on the query's ordering.
     */
    private List<AnexoCadastroTributosDTO> buildAnexosComunicado(CadastroGeral cadastroGeral) {
        var comunicados = comunicadoCadastroRepository.findByCadastroGeralComArquivo(
            cadastroGeral.getTipoCadastro(), cadastroGeral.getCadastroGeral());

        if (comunicados.isEmpty()) {
            return List.of();
        }

        ComunicadoCadastro comunicadoCadastro = comunicados.get(0);
        try {
            byte[] conteudo = baixarArquivoComunicado(comunicadoCadastro);
            String nomeArquivo = "Notificacao_Cobranca_" + cadastroGeral.getCadastroGeral();
            return List.of(AnexoCadastroTributosDTO.builder()
                .tipo(TipoDocumentoAnexo.NOTIFICACAO_COBRANCA.name())
                .nomeArquivo(nomeArquivo)
                .mimeType(MIME_TYPE_PDF)
                .conteudoBase64(Base64.getEncoder().encodeToString(conteudo))
                .tipoCadastro(cadastroGeral.getTipoCadastro().getValue())
                .cadastroGeral(cadastroGeral.getCadastroGeral())
                .build());
        } catch (Exception e) {
            log.warn("Falha ao baixar comunicado do cadastro {}/{}: {}",
                cadastroGeral.getTipoCadastro(), cadastroGeral.getCadastroGeral(), e.getMessage());
            // A failed download is reduced to an empty list, so the petition's other attachments
            // are still returned.
            return List.of();
        }
    }

    /**
     * Resolves the file-type id that marks matrícula images among a registry's images, as
     * configured for the tax module.
     */
    private Long getTipoArquivoMatriculaId() {
        var tipoArquivoMatriculaId = parametroGeralService.getParamValueAsLong(
            ParametroGeralEnum.ID_TIPO_ARQUIVO_MATRICULA, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        if (Objects.isNull(tipoArquivoMatriculaId)) {
            // Thrown as a validation error, so the request fails outright instead of quietly
            // returning no matrícula attachments.
            throw new EloValidationException("Não foi informado o 'ID do Tipo de Arquivo de Matrícula' no parâmetro " +
                "IDTIPOARQUIVOMATRICULA. Necessário configurar qual será o tipo de arquivo para anexar a matrícula do "
                + "cadastro.");
        }

        return tipoArquivoMatriculaId;
    }

    /**
     * Two steps: the Feign client returns the file's metadata, whose full path is then fetched
     * from MinIO under the current tenant. The stream is closed by try-with-resources. Read errors
     * and absent content both become RuntimeExceptions, which the callers catch and log.
     */
    private byte[] baixarArquivoUnico(Long idArquivo) throws Exception {
        var arquivoDTO = arquivoStorageFeignClient.findOne(idArquivo);
        var request = ArquivoFindRequest.create(Tenant.create(TenantContextHolder.getCurrentTenantId()),
            arquivoDTO.getFullPath());
        return resolversHandler.getArquivoClientMinio().buscarArquivo(request)
            .map(ArquivoContent::getContent)
            .map(stream -> {
                try (stream) {
                    return org.apache.commons.io.IOUtils.toByteArray(stream);
                } catch (Exception e) {
                    throw new RuntimeException("Erro ao ler stream do arquivo " + idArquivo, e);
                }
            })
            .orElseThrow(() -> new RuntimeException("Arquivo não encontrado no storage: " + idArquivo));
    }

    private byte[] baixarArquivoComunicado(ComunicadoCadastro comunicadoCadastro) throws Exception {
        // The storage key comes from the communication's print-file id reached through the
        // composite id, not from a metadata lookup as for images.
        String idArquivoS3 = CAMINHO_COMUNICADO_S3 + comunicadoCadastro.getId().getComunicado().getIdArquivoImpressao();
        // The tenant is taken from the current request context, so this must run on a thread where
        // TenantContextHolder is set.
        var request = ArquivoFindRequest.create(Tenant.create(TenantContextHolder.getCurrentTenantId()), idArquivoS3);
        return resolversHandler.getArquivoClientMinio().buscarArquivo(request)
            .map(ArquivoContent::getContent)
            .map(stream -> {
                try (stream) {
                    return org.apache.commons.io.IOUtils.toByteArray(stream);
                } catch (Exception e) {
                    throw new RuntimeException("Erro ao ler stream do comunicado", e);
                }
            })
            .orElseThrow(() -> new RuntimeException("Comunicado não encontrado no storage: " + idArquivoS3));
    }

    /**
     * Uses the raw type and number given by the caller. The matrícula fallback name is
     * "Matricula_" plus the number, and the DTO carries the caller's type value instead of an
     * enum-derived one.
     */
    public List<AnexoCadastroTributosDTO> getAnexosPorCadastro(Long tipoCadastro, Long cadastroGeral) {
        var anexos = new ArrayList<AnexoCadastroTributosDTO>();
        // The numeric type is converted to the enum expected by both repository queries.
        var tipoCadastroEnum = TipoCadastro.fromValue(tipoCadastro);
        Long tipoArquivoMatriculaId = getTipoArquivoMatriculaId();

        // Here images are looked up by the registry's type, number and file type, since no
        // registry entity id is available on this path.
        var imagens = cadastroGeralImagemRepository
            .findByCadastroGeralChaveAndTipoArquivo(tipoCadastroEnum, cadastroGeral, tipoArquivoMatriculaId);

        for (var imagem : imagens) {
            try {
                byte[] conteudo = baixarArquivoUnico(imagem.getId());
                String mimeType = Optional.ofNullable(imagem.getMimeType()).orElse(MIME_TYPE_PDF);
                String nomeArquivo = Optional.ofNullable(imagem.getDescricao())
                    .orElse("Matricula_" + cadastroGeral);

                anexos.add(AnexoCadastroTributosDTO.builder()
                    .tipo(TipoDocumentoAnexo.MATRICULA_IMOVEL.name())
                    .nomeArquivo(nomeArquivo)
                    .mimeType(mimeType)
                    .conteudoBase64(Base64.getEncoder().encodeToString(conteudo))
                    .tipoCadastro(tipoCadastro)
                    .cadastroGeral(cadastroGeral)
                    .build());
            } catch (Exception e) {
                // As in the petition path, a failed image is logged and skipped so the remaining
                // attachments are still returned.
                log.warn("Falha ao baixar matrícula (id={}) do cadastro {}/{}: {}",
                    imagem.getId(), tipoCadastro, cadastroGeral, e.getMessage());
            }
        }

        var comunicados = comunicadoCadastroRepository.findByCadastroGeralComArquivo(
            tipoCadastroEnum, cadastroGeral);

        // Only the first communication with a file is used, and a failed download leaves the list
        // without it.
        if (!comunicados.isEmpty()) {
            ComunicadoCadastro comunicadoCadastro = comunicados.get(0);
            try {
                byte[] conteudo = baixarArquivoComunicado(comunicadoCadastro);
                String nomeArquivo = "Notificacao_Cobranca_" + cadastroGeral;
                anexos.add(AnexoCadastroTributosDTO.builder()
                    .tipo(TipoDocumentoAnexo.NOTIFICACAO_COBRANCA.name())
                    .nomeArquivo(nomeArquivo)
                    .mimeType(MIME_TYPE_PDF)
                    .conteudoBase64(Base64.getEncoder().encodeToString(conteudo))
                    .tipoCadastro(tipoCadastro)
                    .cadastroGeral(cadastroGeral)
                    .build());
            } catch (Exception e) {
                log.warn("Falha ao baixar comunicado do cadastro {}/{}: {}",
                    tipoCadastro, cadastroGeral, e.getMessage());
            }
        }

        // May be empty when the registry has neither matrícula images nor a downloadable
        // communication.
        return anexos;
    }
}
