/*
 * Downloads financial files from the WebISS API, queries a person's record, debts and boletos, and
 * turns a downloaded file into text lines. Each public call builds its address in montarUri from
 * urlAcesso plus a configured path template, adds the token header in headers, and sends the
 * request through executar. executar turns HTTP and transport failures into WebIssException. The
 * RestTemplate and the five path settings are fixed at construction and shared by every call. The
 * result of downloadArquivoWebIss is meant to be passed to extrairArquivoFinanceiro, which unpacks
 * a ZIP body if there is one and decodes the text.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.dto.webiss.BoletoRespostaWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.ConsultaBoletosRequestWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.ConsultaDadosDocumentoWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.DebitoAbertoRegimeEspecialWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.DebitoAbertoWebIssDTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.enums.webiss.TipoRegistroWebIss;
import br.com.ralronex.tributos.service.exception.WebIssException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Client of the WebISS API: downloads the financial files (registros 338 and 312) and queries a
 * person's data, its open debts (regular and special regime) and its boletos.
 *
 * <p>The base address and the token are the WebISS parameter's urlAcesso and token; the token goes
 * in the "autenticacao" header, the header the tree's other WebISS call authenticates with
 * (ConsultaWebIssRequestParam). The tree does not hold the API's resource paths, so each one is a
 * setting under {@code tributos.webiss.caminho}: a URI template relative to urlAcesso, e.g.
 * {@code /arquivo/{registro}?inicio={dataInicial}&fim={dataFinal}}. A call whose path is not set
 * fails with PARAMETRO_NAO_CONFIGURADO. Template variables: {registro} (record code, e.g. 338),
 * {dataInicial} and {dataFinal} (ISO dates; a single date fills both) and {documento} (CPF/CNPJ).
 */
@Slf4j
@Service
public class DownloadArquivoWebIssService {

    /**
     * headers sets this header only when the token is not blank, so a blank token sends no
     * authentication at all.
     */
    private static final String HEADER_AUTENTICACAO = "autenticacao";
    /**
     * The ZIP local-file-header signature, compared by isZip against the first four bytes of a
     * body.
     */
    private static final byte[] ZIP_MAGIC = {'P', 'K', 3, 4};

    private final RestTemplate restTemplate;
    private final String caminhoArquivoFinanceiro;
    private final String caminhoConsultaDocumento;
    private final String caminhoDebitosAbertos;
    private final String caminhoDebitosAbertosRegimeEspecial;
    private final String caminhoBoletos;

    public DownloadArquivoWebIssService(RestTemplateBuilder restTemplateBuilder,
                                        @Value("${tributos.webiss.caminho.arquivo-financeiro:}") String caminhoArquivoFinanceiro,
                                        @Value("${tributos.webiss.caminho.consulta-documento:}") String caminhoConsultaDocumento,
                                        @Value("${tributos.webiss.caminho.debitos-abertos:}") String caminhoDebitosAbertos,
                                        @Value("${tributos.webiss.caminho.debitos-abertos-regime-especial:}") String caminhoDebitosAbertosRegimeEspecial,
                                        @Value("${tributos.webiss.caminho.boletos:}") String caminhoBoletos) {
        // A single RestTemplate is built here and used by every call.
        this.restTemplate = restTemplateBuilder.build();
        this.caminhoArquivoFinanceiro = caminhoArquivoFinanceiro;
        this.caminhoConsultaDocumento = caminhoConsultaDocumento;
        this.caminhoDebitosAbertos = caminhoDebitosAbertos;
        this.caminhoDebitosAbertosRegimeEspecial = caminhoDebitosAbertosRegimeEspecial;
        this.caminhoBoletos = caminhoBoletos;
    }

    /**
     * Downloads the financial file of a record type for one date (312: blocking date) or a
     * period (338: first and last date). Returns the body as received.
     */
    public byte[] downloadArquivoWebIss(String urlAcesso, String token, TipoRegistroWebIss tipoRegistroWebIss,
                                        LocalDate... datas) {
        if (datas == null || datas.length == 0) {
            throw new WebIssException(ExceptionWebIssEnum.ERRO_AO_EXECUTAR_REQUISICAO_DADOS,
                "Informe a data do arquivo a baixar do WebIss.");
        }
        Map<String, Object> variaveis = new HashMap<>();
        // With one date, index 0 and the last index are the same, so both variables get it. With
        // three dates d1, d2, d3, only d1 and d3 are used and d2 is ignored.
        variaveis.put("registro", tipoRegistroWebIss.getDescricao());
        variaveis.put("dataInicial", datas[0].toString());
        variaveis.put("dataFinal", datas[datas.length - 1].toString());

        // nomeConfiguracao is used only to name the missing setting in the error message.
        URI uri = montarUri(urlAcesso, caminhoArquivoFinanceiro, "arquivo-financeiro", variaveis);
        byte[] arquivo = executar(uri, HttpMethod.GET, new HttpEntity<>(headers(token, null)), byte[].class);
        log.info("Arquivo {} baixado do WebIss ({} bytes)", tipoRegistroWebIss.getDescricao(),
            arquivo == null ? 0 : arquivo.length);
        // A null body becomes an empty array, so extrairArquivoFinanceiro then returns an empty
        // list.
        return arquivo == null ? new byte[0] : arquivo;
    }

    /**
     * The lines of a downloaded file, blank lines left out. A ZIP body is read from its first
     * entry. The text is read as UTF-8, or as ISO-8859-1 when it is not valid UTF-8.
     */
    public List<String> extrairArquivoFinanceiro(byte[] arquivo) {
        if (arquivo == null || arquivo.length == 0) {
            return List.of();
        }
        // The ZIP case is detected from the leading bytes, not from any response header.
        byte[] conteudo = isZip(arquivo) ? primeiraEntradaZip(arquivo) : arquivo;
        // The pattern splits on CRLF, LF or a lone CR. Whitespace-only lines are dropped as well,
        // and Stream.toList gives an unmodifiable list.
        return Arrays.stream(texto(conteudo).split("\\r?\\n|\\r"))
            .filter(StringUtils::isNotBlank)
            .toList();
    }

    public ConsultaDadosDocumentoWebIssDTO consultarDocumentoWebIss(String urlAcesso, String token, String documento) {
        // Map.of rejects null values, so a null documento fails with NullPointerException before
        // any request is sent. Unlike the debt queries, a null body is returned as it is.
        URI uri = montarUri(urlAcesso, caminhoConsultaDocumento, "consulta-documento", Map.of("documento", documento));
        return executar(uri, HttpMethod.GET, new HttpEntity<>(headers(token, null)), ConsultaDadosDocumentoWebIssDTO.class);
    }

    public DebitoAbertoWebIssDTO consultarDebitoAbertoWebIss(String urlAcesso, String token, String documento) {
        URI uri = montarUri(urlAcesso, caminhoDebitosAbertos, "debitos-abertos", Map.of("documento", documento));
        DebitoAbertoWebIssDTO resposta = executar(uri, HttpMethod.GET, new HttpEntity<>(headers(token, null)),
            DebitoAbertoWebIssDTO.class);
        // An empty body gives an empty DTO here, so callers do not need a null check.
        return resposta == null ? new DebitoAbertoWebIssDTO() : resposta;
    }

    public DebitoAbertoRegimeEspecialWebIssDTO consultarDebitoAbertoRegimeEspecialWebIss(String urlAcesso, String token,
                                                                                       String documento) {
        URI uri = montarUri(urlAcesso, caminhoDebitosAbertosRegimeEspecial, "debitos-abertos-regime-especial",
            Map.of("documento", documento));
        DebitoAbertoRegimeEspecialWebIssDTO resposta = executar(uri, HttpMethod.GET,
            new HttpEntity<>(headers(token, null)), DebitoAbertoRegimeEspecialWebIssDTO.class);
        return resposta == null ? new DebitoAbertoRegimeEspecialWebIssDTO() : resposta;
    }

    /** Posts the boleto query (one page, request.Pagina) as JSON and returns the WebISS answer. */
    public BoletoRespostaWebIssDTO getBoletoWebIss(String urlAcesso, String token,
                                                   ConsultaBoletosRequestWebIssDTO requestWebIssDTO) {
        URI uri = montarUri(urlAcesso, caminhoBoletos, "boletos", Map.of());
        BoletoRespostaWebIssDTO resposta = executar(uri, HttpMethod.POST,
            new HttpEntity<>(requestWebIssDTO, headers(token, MediaType.APPLICATION_JSON)), BoletoRespostaWebIssDTO.class);
        // Unlike the GET queries, a missing body from the boleto query is treated as an error.
        if (resposta == null) {
            throw new WebIssException(ExceptionWebIssEnum.ERRO_AO_EXECUTAR_REQUISICAO_DADOS,
                "O WebIss não retornou dados na consulta de boletos.");
        }
        return resposta;
    }

    //-----------------------------------------------------------------------------------------------------------

    private URI montarUri(String urlAcesso, String caminho, String nomeConfiguracao, Map<String, ?> variaveis) {
        if (StringUtils.isBlank(urlAcesso)) {
            throw new WebIssException(ExceptionWebIssEnum.PARAMETRO_NAO_CONFIGURADO,
                "URL de acesso do WebIss não configurada nos parâmetros do WebIss.");
        }
        if (StringUtils.isBlank(caminho)) {
            throw new WebIssException(ExceptionWebIssEnum.PARAMETRO_NAO_CONFIGURADO,
                String.format("Caminho do serviço WebIss não configurado (tributos.webiss.caminho.%s).", nomeConfiguracao));
        }
        // Slashes are normalised so that exactly one separates the parts. For example, urlAcesso
        // "X/" with caminho "arquivo/{registro}" gives "X/arquivo/{registro}", and so does "X"
        // with "/arquivo/{registro}".
        String base = StringUtils.removeEnd(urlAcesso.trim(), "/");
        String relativo = caminho.trim().startsWith("/") ? caminho.trim() : "/" + caminho.trim();
        // The variables are substituted first and the resulting URI is then encoded component by
        // component. A variable in the template with no entry in the map makes the expansion fail.
        return UriComponentsBuilder.fromUriString(base + relativo).buildAndExpand(variaveis).encode().toUri();
    }

    private HttpHeaders headers(String token, MediaType contentType) {
        HttpHeaders headers = new HttpHeaders();
        if (StringUtils.isNotBlank(token)) {
            headers.set(HEADER_AUTENTICACAO, token);
        }
        if (contentType != null) {
            headers.setContentType(contentType);
        }
        return headers;
    }

    private <T> T executar(URI uri, HttpMethod method, HttpEntity<?> entity, Class<T> tipo) {
        try {
            log.debug("Requisição WebIss {} {}", method, uri);
            // getBody can be null when the response has no content; each caller decides what null
            // means.
            return restTemplate.exchange(uri, method, entity, tipo).getBody();
        } catch (RestClientResponseException e) {
            log.error("WebIss respondeu {} para {} {}: {}", e.getRawStatusCode(), method, uri, e.getResponseBodyAsString());
            throw new WebIssException(ExceptionWebIssEnum.ERRO_AO_EXECUTAR_REQUISICAO_DADOS,
                String.format("O WebIss respondeu com erro (HTTP %d): %s", e.getRawStatusCode(),
                    StringUtils.defaultIfBlank(e.getResponseBodyAsString(), e.getStatusText())), e);
        } catch (RestClientException e) {
            log.error("Falha na comunicação com o WebIss em {} {}", method, uri, e);
            throw new WebIssException(ExceptionWebIssEnum.ERRO_AO_REALIZAR_COMUNICACAO,
                "Falha na comunicação com o WebIss: " + e.getMessage(), e);
        }
    }

    private static boolean isZip(byte[] arquivo) {
        // The length check makes bodies shorter than four bytes count as not ZIP. Otherwise
        // Arrays.copyOf would zero-pad them before the comparison.
        return arquivo.length >= ZIP_MAGIC.length && Arrays.equals(Arrays.copyOf(arquivo, ZIP_MAGIC.length), ZIP_MAGIC);
    }

    private static byte[] primeiraEntradaZip(byte[] arquivo) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(arquivo))) {
            ZipEntry entry;
            // Directory entries are skipped and only the first file entry is read; any later
            // entries are ignored. An archive with no file entry yields an empty array, which ends
            // as an empty line list.
            while ((entry = zip.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // transferTo reads only up to the end of the current entry, because
                    // ZipInputStream reports end of stream at each entry boundary.
                    zip.transferTo(out);
                    return out.toByteArray();
                }
            }
            return new byte[0];
        } catch (IOException e) {
            // Both reading failures and archive format errors end here as a request-data
            // WebIssException.
            throw new WebIssException(ExceptionWebIssEnum.ERRO_AO_EXECUTAR_REQUISICAO_DADOS,
                "Não foi possível descompactar o arquivo baixado do WebIss: " + e.getMessage(), e);
        }
    }

    private static String texto(byte[] conteudo) {
        try {
            // With REPORT the decoder throws on any invalid byte sequence instead of silently
            // inserting replacement characters, and that exception triggers the fallback below.
            return StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(conteudo))
                .toString();
        } catch (CharacterCodingException e) {
            // ISO-8859-1 maps every byte to a character, so this fallback cannot fail.
            return new String(conteudo, StandardCharsets.ISO_8859_1);
        }
    }
}
