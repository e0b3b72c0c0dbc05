package br.com.ralronex.tributos.util.cenprot;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.integration.cenprotms.generated.DividaEnviar;
import br.com.ralronex.tributos.integration.cenprotms.generated.DocumentoEnviar;
import br.com.ralronex.tributos.service.documento.DocumentoProtestoService;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Mapper para converter entidades de domínio relacionadas a dívidas/protestos
 * para o formato esperado pelo webservice CENPROT
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class CenprotMSDividaMapper {

    private static final DateTimeFormatter DATE_FORMATTER = DateUtils.DATE_TIME_FORMATTER_FORMATO_BRASILEIRO_BARRAS;
    private static final int CASAS_DECIMAIS = 2;
    // Limites de tamanho dos campos enviados ao CENPROT
    private static final int TAM_ESPECIE = 30;
    private static final int TAM_NUMERO = 11;
    private static final int TAM_NOSSO_NUMERO = 15;
    private static final int TAM_TIPO_ENDOSSO = 3;
    private static final int TAM_ACEITE = 1;
    private static final int TAM_FINS_FALIMENTARES = 1;
    private static final int TAM_DECLARACAO_PORTADOR = 1;
    private static final int TAM_EXTENSAO = 4;
    // Limite de tamanho (em bytes) da CDA para envio ao CENPROT.
    private static final long TAM_MAX_DOCUMENTO_BYTES = 50L * 1024 * 1024;
    private final ApplicationContext applicationContext;
    /**
     * Not final, so Lombok's constructor leaves it out. It is fetched from the application context
     * on first use.
     */
    private DocumentoProtestoService documentoProtestoService;

    /**
     * Converte um Protesto em DividaEnviar para envio ao CENPROT.
     *
     * A CDA é gerada, codificada em Base64 e incluída no request.
     *
     * @param protesto Entidade de protesto
     * @param dataReferencia data de cálculo dos acréscimos da CDA
     * @param listas listas necessárias para consolidar o documento
     * @return DividaEnviar preenchida com os dados do protesto e CDA em base64
     */
    public DividaEnviar toDividaEnviar(Protesto protesto, LocalDate dataReferencia, ListasNecessariasCalculaAcrescimoDTO listas) {
        Documento documento = protesto.getDocumento();

        DividaEnviar dividaEnviar = new DividaEnviar();

        // These literals already fit their limits, so truncation leaves them unchanged.
        dividaEnviar.setEspecie(truncar("CDA", TAM_ESPECIE));
        dividaEnviar.setNumero(gerarNumeroTitulo(documento));
        dividaEnviar.setNossoNumero(gerarNossoNumero(protesto));
        dividaEnviar.setValor(formatarValorMonetario(documento.getValorTotalDividaAtivas()));
        // The saldo is sent equal to the full value.
        dividaEnviar.setSaldo(formatarValorMonetario(documento.getValorTotalDividaAtivas()));
        dividaEnviar.setTipoEndosso(truncar("B", TAM_TIPO_ENDOSSO));
        dividaEnviar.setAceite(truncar("N", TAM_ACEITE));
        dividaEnviar.setFinsFalimentares(truncar("N", TAM_FINS_FALIMENTARES));
        dividaEnviar.setDeclaracaoPortador(truncar("A", TAM_DECLARACAO_PORTADOR));
        // A null date throws IllegalArgumentException, which the CDA error handling below does not
        // catch.
        dividaEnviar.setEmissao(formatarData(documento.getDataEmissao()));

        dividaEnviar.setVencimento(formatarData(documento.getDataEmissao()));

        // The CDA is generated last, after every other field has been filled.
        dividaEnviar.getDocumento().addAll(gerarDocumentosCDA(documento, dataReferencia, listas));
        return dividaEnviar;
    }

    /**
     * Gera a CDA em base64 para envio ao CENPROT.
     * @param documento Entidade de documento
     * @return arquivo de CDA codificado em base64 para incluir no request do CENPROT
     */
    private List<DocumentoEnviar> gerarDocumentosCDA(Documento documento, LocalDate dataReferencia, ListasNecessariasCalculaAcrescimoDTO listas) {
    	try {
            byte[] cdaPdf = getDocumentoProtestoService().gerarCdaPdf(documento, dataReferencia, listas);
            // Size is checked before encoding, so an oversized PDF is rejected without building
            // the Base64 string.
            validarTamanhoDocumento(cdaPdf, documento);

            String cdaBase64 = Base64.getEncoder().encodeToString(cdaPdf);

            DocumentoEnviar documentoEnviar = new DocumentoEnviar();
            documentoEnviar.setExtensao(truncar("pdf", TAM_EXTENSAO));
            documentoEnviar.setDocumentoBase64(cdaBase64);
            return List.of(documentoEnviar);
        } catch (EloValidationException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure is logged with its stack trace and replaced by a validation error
            // naming the document.
            log.error("Erro ao gerar CDA em base64 para documento {}/{}: {}",
                    documento.getDocumento(), documento.getExercicio(), e.getMessage(), e);

            throw new EloValidationException(String.format(
                    "Erro ao gerar CDA para documento %d/%d",
                    documento.getDocumento(), documento.getExercicio()));
        }
    }

    private void validarTamanhoDocumento(byte[] cdaPdf, Documento documento) {
        if (cdaPdf.length > TAM_MAX_DOCUMENTO_BYTES) {
            // Uses the default locale's decimal separator. Example: 62,914,560 bytes gives 60.00.
            String tamanhoMB = String.format("%.2f", cdaPdf.length / (1024.0 * 1024));

            log.error("Documento {}/{} excede tamanho máximo permitido: {} MB",
                    documento.getDocumento(), documento.getExercicio(), tamanhoMB);

            throw new EloValidationException(String.format(
                    "CDA do documento %d/%d excede o tamanho máximo de 50MB (tamanho: %s MB)",
                    documento.getDocumento(), documento.getExercicio(), tamanhoMB));
        }
    }

    private DocumentoProtestoService getDocumentoProtestoService() {
    	// Resolved once and cached; later calls reuse the same instance.
    	if (documentoProtestoService == null) {
    		documentoProtestoService = applicationContext.getBean(DocumentoProtestoService.class);
    	}
    	return documentoProtestoService;
    }

    /**
     * Gera o número do título baseado no documento (formato: documento/exercicio)
     *
     * @param documento Documento base
     * @return String no formato numero/exercicio
     */
    private String gerarNumeroTitulo(Documento documento) {
        // Example: "123456/2024" is 11 characters and fits, while "1234567/2024" is sent as
        // "1234567/202".
        String numero = String.format("%d/%d", documento.getDocumento(), documento.getExercicio());
        if (numero.length() > TAM_NUMERO) {
            log.warn("Número do título '{}' excede tamanho máximo de {} caracteres. Será truncado.", numero, TAM_NUMERO);
        }
        return truncar(numero, TAM_NUMERO);
    }

    /**
     * Gera o nosso número pela concatenação do exercício do protesto com o tipo e o número do documento
     *
     * @param protesto Protesto base
     * @return String com nosso número
     */
    private String gerarNossoNumero(Protesto protesto) {
        // Digits are joined with no separator: exercício 2024, type 3 and document 12345 give
        // "2024312345". Past 15 characters, the rightmost digits of the document number are cut
        // off.
        String nossoNumero = String.format("%d%d%d",
                protesto.getExercicio(),
                protesto.getDocumento().getTipoDocumento(),
                protesto.getDocumento().getDocumento());
        if (nossoNumero.length() > TAM_NOSSO_NUMERO) {
            log.warn("Nosso número '{}' excede tamanho máximo de {} caracteres. Será truncado.", nossoNumero, TAM_NOSSO_NUMERO);
        }
        return truncar(nossoNumero, TAM_NOSSO_NUMERO);
    }

    /**
     * Formata valor monetário com 2 casas decimais separadas por ponto
     *
     * @param valor BigDecimal a ser formatado
     * @return String formatada com ponto como separador decimal
     */
    private String formatarValorMonetario(BigDecimal valor) {
        if (valor == null) {
            return "0.00";
        }

        // Rounds HALF_UP, so 10.005 becomes "10.01". With scale fixed at 2, toString never uses
        // exponent notation.
        return valor.setScale(CASAS_DECIMAIS, RoundingMode.HALF_UP)
                .toString();
    }

    /**
     * Formata data no padrão brasileiro com barras
     *
     * @param data LocalDate a ser formatada
     * @return String com a data formatada
     */
    private String formatarData(LocalDate data) {
        if (data == null) {
            throw new IllegalArgumentException("Data não pode ser nula");
        }
        return data.format(DATE_FORMATTER);
    }

    /**
     * Trunca um valor ao tamanho máximo informado. Retorna null quando o valor é null.
     * Usado para enquadrar os campos textuais do envio aos limites do CENPROT.
     */
    private String truncar(String valor, int tamanhoMaximo) {
        if (valor == null) {
            return null;
        }
        return valor.length() > tamanhoMaximo ? valor.substring(0, tamanhoMaximo) : valor;
    }

}
