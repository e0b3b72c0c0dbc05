/*
 * Imports a notary-office declarations file, given as JSON or as a ZIP holding a JSON of the same
 * base name. The name must match the CNS/IBGE/Periodo/Importado pattern. Its IBGE must equal the
 * entity's, and its CNS must belong to a registered office. Next, a SHA-256 of the JSON bytes
 * rejects repeats, the JSON is parsed, and the content is uploaded to file storage with the hash
 * as metadata. An import record is then saved, and each declaration is linked to it and persisted
 * in batches, all inside one transaction per public call.
 */
package br.com.ralronex.tributos.service.integracaocartorio;

import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Cartorio;
import br.com.ralronex.tributos.domain.integracaocartorio.IntegracaoCartorioDeclaracao;
import br.com.ralronex.tributos.domain.integracaocartorio.IntegracaoCartorioImportacao;
import br.com.ralronex.tributos.dto.integracaocartorio.ImportacaoCartorioRequestDTO;
import br.com.ralronex.tributos.repository.CartorioRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.util.ByteMultipartFile;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@Transactional
@RequiredArgsConstructor
public class ImportacaoArquivoCartorioService {

    /**
     * Number of declarations persisted between flush and clear of the persistence context, which
     * keeps memory bounded on large files.
     */
    private static final int BATCH_SIZE = 50;

    /**
     * Four groups (CNS, IBGE, period, import date), each one or more characters other than
     * underscore, matched case-insensitively against the name without its extension.
     */
    private static final Pattern PATTERN_NOME_ARQUIVO = Pattern.compile(
            "^CNS([^_]+)_IBGE([^_]+)_Periodo([^_]+)_Importado([^_]+)$",
            Pattern.CASE_INSENSITIVE);

    private static final DateTimeFormatter FORMATTER_DATA_SOLICITACAO = DateTimeFormatter.ofPattern("ddMMyyyy");
    private static final DateTimeFormatter FORMATTER_DATA_IMPORTACAO = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final IntegracaoCartorioImportacaoService importacaoService;
    private final ObjectMapper objectMapper;
    private final EntityManager entityManager;
    private final ArquivoStorageFeignClient arquivoStorageFeignClient;
    private final ContextService contextService;
    private final CartorioRepository cartorioRepository;

    public void importar(MultipartFile file) throws IOException {
        // A missing original name becomes "", which fails the pattern and yields the naming error.
        var originalFilename = Objects.requireNonNullElse(file.getOriginalFilename(), "");
        // Only the last extension is stripped, so "name.json.zip" is matched as "name.json".
        var nomeSemExtensao = originalFilename.replaceFirst("\\.[^.]+$", "");
        var matcherNome = PATTERN_NOME_ARQUIVO.matcher(nomeSemExtensao);

        if (!matcherNome.matches()) {
            throw new EloValidationException(
                    "O nome do arquivo não segue o padrão esperado: CNS{CODIGO_CARTORIO}_IBGE{CODIGO_IBGE}_Periodo{PERIODO}_Importado{DATA} sendo em formato ZIP ou JSON.");
        }

        // Group 2 always has text after a successful match, so validarIbge's null guard never
        // fires from here.
        validarIbge(matcherNome.group(2));

        var cartorio = buscarCartorioPorCns(matcherNome.group(1));

        // The hash is taken on the resolved JSON bytes, so a ZIP and the JSON inside it count as
        // the same file.
        var conteudo = resolverConteudoArquivo(file, originalFilename);
        var hash = FileUtils.calcularHashSha256(conteudo.bytes());
        // Checked before parsing and upload, so a repeated file is rejected without storing
        // anything.
        verificarDuplicata(hash);

        List<IntegracaoCartorioDeclaracao> declaracoes;
        try {
            // Any parse error becomes a validation error; a null declaration list is treated as
            // empty.
            var request = objectMapper.readValue(conteudo.bytes(), ImportacaoCartorioRequestDTO.class);
            declaracoes = Objects.requireNonNullElse(request.getDeclaracoes(), List.of());
        } catch (IOException e) {
            throw new EloValidationException("Erro ao interpretar o arquivo JSON: " + e.getMessage());
        }

        Map<String, String> metadata = new HashMap<>();
        metadata.put("importacaoIntegracaoCartorio", hash);

        // The upload runs while the arguments are built, before the record is saved, so its
        // storage id is set on the record.
        var importacao = montarImportacao(
                conteudo.nomeArquivo(), cartorio, hash,
                uploadToS3(conteudo.nomeArquivo(), conteudo.bytes(), metadata),
                declaracoes.size());

        // The record's getId is read after this call to link the declarations.
        importacaoService.salvar(importacao);

        // An empty file is still recorded, with a declaration count of zero.
        if (declaracoes.isEmpty()) return;

        vincularDeclaracoesEmLote(declaracoes, importacao.getId());
    }

    private void validarIbge(String ibgeArquivo) {
        if (Objects.isNull(ibgeArquivo)) return;
        var ibgeEntidade = contextService.getIbgeCidadeEntidadePrincipal();
        // Exact string comparison, skipped when the entity has no IBGE code.
        if (Objects.nonNull(ibgeEntidade) && !ibgeEntidade.equals(ibgeArquivo)) {
            throw new EloValidationException(String.format(
                    "O código IBGE do arquivo %s não corresponde ao código IBGE do Município da Entidade %s.",
                    ibgeArquivo, ibgeEntidade));
        }
    }

    private Cartorio buscarCartorioPorCns(String cns) {
        return cartorioRepository.findByCns(cns)
                .orElseThrow(() -> new EloValidationException(
                        "Não há nenhum cartório cadastrado com o CNS " + cns + "."));
    }

    /**
     * Pairs the JSON bytes with the name used for storage, metadata parsing and the saved record.
     */
    private record ConteudoArquivo(byte[] bytes, String nomeArquivo) {}

    private ConteudoArquivo resolverConteudoArquivo(MultipartFile file, String originalFilename) throws IOException {
        if (originalFilename.toLowerCase().endsWith(".zip")) {
            // "Arq.ZIP" becomes "Arq.json", and that entry is extracted from the archive.
            var nomeJson = originalFilename.replaceFirst("(?i)\\.zip$", "") + ".json";
            return new ConteudoArquivo(FileUtils.extrairArquivoDoZip(file.getBytes(), nomeJson), nomeJson);
        }
        return new ConteudoArquivo(file.getBytes(), originalFilename);
    }

    private void verificarDuplicata(String hash) {
        importacaoService.findByHash(hash).ifPresent(importacaoExistente -> {
            throw new EloValidationException(String.format(
                    "Esse arquivo já foi importado em %s. Com o nome: %s.",
                    importacaoExistente.getDataImportacao().format(FORMATTER_DATA_IMPORTACAO),
                    importacaoExistente.getNomeArquivo()));
        });
    }

    private IntegracaoCartorioImportacao montarImportacao(
            String nomeArquivo, Cartorio cartorio, String hash, Long idArquivoS3, int qtdeDeclaracoes) {
        var importacao = new IntegracaoCartorioImportacao();
        importacao.setNomeArquivo(nomeArquivo);
        importacao.setCartorio(cartorio);
        // For a ZIP this name is the derived .json one, whose base name is the same and so matches
        // again.
        preencherMetadadosNome(importacao, nomeArquivo);
        importacao.setHashImportacao(hash);
        importacao.setDataImportacao(LocalDate.now());
        importacao.setUsuario(SecurityUtils.getUserAise());
        importacao.setQuantidadeDeclaracoes(qtdeDeclaracoes);
        importacao.setIdArquivoS3(idArquivoS3);
        return importacao;
    }

    /**
     * getReference is called on every pass because clear detaches earlier references.
     */
    private void vincularDeclaracoesEmLote(List<IntegracaoCartorioDeclaracao> declaracoes, Long importacaoId) {
        for (int i = 0; i < declaracoes.size(); i++) {
            var declaracao = declaracoes.get(i);
            declaracao.setImportacao(entityManager.getReference(IntegracaoCartorioImportacao.class, importacaoId));

            // Parent links on alienors, acquirers, their representatives and municipalities are
            // set before persist so child rows point at this declaration.
            declaracao.getAlienantes().forEach(a -> {
                a.setDeclaracao(declaracao);
                a.getRepresentantes().forEach(r -> r.setAlienante(a));
            });

            declaracao.getAdquirentes().forEach(a -> {
                a.setDeclaracao(declaracao);
                a.getRepresentantes().forEach(r -> r.setAdquirente(a));
            });

            declaracao.getMunicipiosUF().forEach(m -> m.setDeclaracao(declaracao));

            entityManager.persist(declaracao);

            // With 120 declarations, flushes happen after 50 and 100; the last 20 wait for a later
            // flush in the transaction.
            if ((i + 1) % BATCH_SIZE == 0) {
                entityManager.flush();
                entityManager.clear();
            }
        }
    }

    private void preencherMetadadosNome(IntegracaoCartorioImportacao importacao, String nomeArquivo) {
        var nomeSemExtensao = nomeArquivo.replaceFirst("\\.[^.]+$", "");
        var matcher = PATTERN_NOME_ARQUIVO.matcher(nomeSemExtensao);
        // A name that does not match leaves CNS, IBGE, period and request date unset instead of
        // failing.
        if (matcher.matches()) {
            importacao.setCns(matcher.group(1));
            importacao.setIbge(matcher.group(2));
            importacao.setPeriodo(matcher.group(3));
            try {
                importacao.setDataSolicitacao(
                        LocalDate.parse(matcher.group(4), FORMATTER_DATA_SOLICITACAO));
            } catch (DateTimeParseException e) {
                throw new EloValidationException(
                        "Data de solicitação inválida no nome do arquivo: " + matcher.group(4));
            }
        }
    }

    /**
     * Stores the bytes as JSON under "/IntegracaoCartorio" as the current user, and returns the id
     * the storage client reports.
     */
    private Long uploadToS3(String fileName, byte[] fileContent, Map<String, String> metadata) {
        var byteMultipartFile = new ByteMultipartFile(fileContent, ContentType.APPLICATION_JSON.getType());

        var arquivoDTO = new ArquivoDTO(
                null, fileName, SecurityUtils.getUserId(), TipoArquivoEnum.OUTROS,
                Modulo.OXY_TRIBUTOS, "/IntegracaoCartorio", LocalDate.now(),
                ContentType.APPLICATION_JSON.getType(), null, null, metadata);

        return arquivoStorageFeignClient.createWithFile(arquivoDTO, byteMultipartFile).getId();
    }
}
