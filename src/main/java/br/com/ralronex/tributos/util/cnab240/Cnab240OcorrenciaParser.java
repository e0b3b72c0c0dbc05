package br.com.ralronex.tributos.util.cnab240;

import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Parser para extrair dados dos segmentos T e U do arquivo CNAB240
 * e popular os objetos BaixaAutomaticaOcorrenciaItemDTO.
 * 
 * Segmento T: Contém as ocorrências principais
 * Segmento U: Contém informações adicionais como data de pagamento e valores
 * 
 * <ul>
 * <li>Segmento T: posição[14,17] = código de movimento</li>
 * <li>Segmento T: posição[37,57] = nosso número (ou [41,56] se tipo
 * convênio sigcb registrado)</li>
 * <li>Segmento T: posição[73,81] = data de vencimento</li>
 * <li>Segmento T: posição[213,223] = cód. motivo da ocorrência</li>
 * <li>Segmento U: posição[145,153] = data de crédito</li>
 * <li>Segmento U: posição[137,145] = data de pagamento</li>
 * <li>Segmento U: posição[77,92] = valor nominal do título</li>
 * <li>Segmento U: posição[92,107] = valor pago do título</li>
 * </ul>
 */
@Component
public class Cnab240OcorrenciaParser {

    // Formato de data usado no CNAB240: DDMMAAAA
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("ddMMyyyy");
    /**
     * An all-zero date field means no date was given, so it maps to null without attempting a
     * parse.
     */
    private static final String DATA_ZEROS = "00000000";

    // Posição do tipo de segmento (sempre na posição 13, índice 13)
    private static final int POSICAO_SEGMENTO = 13;

    // Tipos de segmento
    private static final char SEGMENTO_T = 'T';
    private static final char SEGMENTO_U = 'U';

    // Posições no Segmento T
    // Código de movimento: posição[14,17] no arquivo CNAB240
    private static final int SEGMENTO_T_POSICAO_INICIO_CODIGO_MOVIMENTO = 14;
    /**
     * Start indices are zero-based and end indices are exclusive, as passed to substring, so each
     * field length is FIM minus INICIO.
     */
    private static final int SEGMENTO_T_POSICAO_FIM_CODIGO_MOVIMENTO = 17; // 3 posições (14-16)

    // Nosso número: posição[37,57] no arquivo CNAB240 (nossoNumero)
    private static final int SEGMENTO_T_POSICAO_INICIO_NOSSO_NUMERO = 37;
    private static final int SEGMENTO_T_POSICAO_FIM_NOSSO_NUMERO = 57; // 20 posições (37-56, mas usamos até 57)

    // Data de vencimento: posição[73,81] no arquivo CNAB240
    private static final int SEGMENTO_T_POSICAO_INICIO_DATA_VENCIMENTO = 73;
    private static final int SEGMENTO_T_POSICAO_FIM_DATA_VENCIMENTO = 81; // 8 posições (73-80, mas usamos até 81)

    // Cód. motivo da ocorrência: posição[213,223] no arquivo CNAB240
    private static final int SEGMENTO_T_POSICAO_INICIO_MOTIVO = 213;
    private static final int SEGMENTO_T_POSICAO_FIM_MOTIVO = 223; // 10 posições (213-222)

    // Posições no Segmento U
    // Data do crédito: posição[145,153] no arquivo CNAB240
    private static final int SEGMENTO_U_POSICAO_INICIO_DATA_CREDITO = 145;
    private static final int SEGMENTO_U_POSICAO_FIM_DATA_CREDITO = 153; // 8 posições (145-152, mas usamos até 153)

    // Data da ocorrência: posição[137,145] no arquivo CNAB240 (dataPagamento)
    private static final int SEGMENTO_U_POSICAO_INICIO_DATA_PAGAMENTO = 137;
    private static final int SEGMENTO_U_POSICAO_FIM_DATA_PAGAMENTO = 145; // 8 posições (137-144, mas usamos até 145)

    // Valor nominal: posição[77,92] no arquivo CNAB240 (2 casas decimais)
    private static final int SEGMENTO_U_POSICAO_INICIO_VALOR_NOMINAL = 77;
    private static final int SEGMENTO_U_POSICAO_FIM_VALOR_NOMINAL = 92; // 15 posições (77-91, mas usamos até 92)

    // Valor pago: posição[92,107] no arquivo CNAB240 (2 casas decimais)
    private static final int SEGMENTO_U_POSICAO_INICIO_VALOR_PAGO = 92;
    private static final int SEGMENTO_U_POSICAO_FIM_VALOR_PAGO = 107; // 15 posições (92-106, mas usamos até 107)

    /**
     * Faz o parsing do conteúdo do arquivo de retorno CNAB240 e extrai
     * todas as ocorrências (segmentos T e U).
     *
     * @param fileContent Conteúdo completo do arquivo de retorno
     * @param convenio Entidade Convenio associada ao arquivo
     * @return Lista de objetos BaixaAutomaticaOcorrenciaItemDTO
     * @throws IOException Se ocorrer erro na leitura
     */
    public List<BaixaAutomaticaOcorrenciaItemDTO> parsear(final String fileContent,
            final Convenio convenio) throws IOException {
        // Each occurrence is added only when its U line is read, so a T line with no U line after
        // it never reaches the result.
        final List<BaixaAutomaticaOcorrenciaItemDTO> resultado = new ArrayList<>();
        try (final var reader = new BufferedReader(new StringReader(fileContent))) {
            // Starts non-null so a U line seen before any T line fills an empty object instead of
            // throwing; that object is still added.
            var ocorrencia = new BaixaAutomaticaOcorrenciaItemDTO();
            // The convenio must be non-null, even for empty content, because it is read before the
            // first line.
            var tipoCodigoBarras = convenio.getTipoCodigoBarras();

            String linha;
            while ((linha = reader.readLine()) != null) {
                // A new object is created only on T, so every U line appends whatever object the
                // most recent T line created.
                if (isSegmento(SEGMENTO_T, linha)) {
                    ocorrencia = new BaixaAutomaticaOcorrenciaItemDTO();
                    parsearLinhaT(ocorrencia, linha, tipoCodigoBarras);
                    continue;
                } else if (isSegmento(SEGMENTO_U, linha)) {
                    // Fills the object from the latest T line and adds that same object. Two U
                    // lines in a row would add the same instance twice.
                    parsearLinhaU(ocorrencia, linha);
                    resultado.add(ocorrencia);
                }
            }
        }

        return resultado;
    }

    /**
     * Verifica se a linha é do tipo de segmento especificado.
     *
     * @param tipo Tipo de segmento (T ou U)
     * @param linha Linha do arquivo
     * @return true se a linha é do tipo especificado
     */
    private boolean isSegmento(final char tipo, final String linha) {
        // The length check keeps charAt from throwing. Blank or short lines, such as header and
        // trailer records under 14 characters, match neither segment and are skipped.
        return linha != null && linha.length() > POSICAO_SEGMENTO
                && linha.charAt(POSICAO_SEGMENTO) == tipo;
    }

    /**
     * Extrai dados do Segmento T.
     *
     * @param ocorrencia Objeto para preencher com os dados extraídos
     * @param linha Linha do arquivo CNAB240
     * @param tipoCodigoBarras Tipo de código de barras do convênio (para determinar posição do nosso número)
     */
    private void parsearLinhaT(final BaixaAutomaticaOcorrenciaItemDTO ocorrencia,
            final String linha,
            final TipoCodigoBarras tipoCodigoBarras) {

        // Código de movimento: posição[14,17] = 3 posições
        final var codigoMovimento = extrairString(linha,
                SEGMENTO_T_POSICAO_INICIO_CODIGO_MOVIMENTO,
                SEGMENTO_T_POSICAO_FIM_CODIGO_MOVIMENTO);

        // Nosso número: posição varia dependendo do tipo de convênio (CAIXA sigcb: posição[41,56])
        int segmentoTPosicaoInicioNossoNumero = SEGMENTO_T_POSICAO_INICIO_NOSSO_NUMERO;
        int segmentoTPosicaoFimNossoNumero = SEGMENTO_T_POSICAO_FIM_NOSSO_NUMERO;
        if (TipoCodigoBarras.BOLETO_BANCARIO_CAIXA_SIGCB_REGISTRADA.equals(tipoCodigoBarras)) {
            // For this convenio type the field is 15 characters (41 to 55) instead of the default
            // 20 (37 to 56).
            segmentoTPosicaoInicioNossoNumero = 41;
            segmentoTPosicaoFimNossoNumero = 56;
        }
        final var nossoNumero = extrairString(linha,
                segmentoTPosicaoInicioNossoNumero,
                segmentoTPosicaoFimNossoNumero);

        // Data de vencimento: posição[73,81] = 8 posições (DDMMAAAA)
        final var dataVencimento = extrairData(linha,
                SEGMENTO_T_POSICAO_INICIO_DATA_VENCIMENTO,
                SEGMENTO_T_POSICAO_FIM_DATA_VENCIMENTO);

        // Motivo da ocorrência: posição[213,223] = 10 posições
        final var motivoOcorrencia = extrairString(linha,
                SEGMENTO_T_POSICAO_INICIO_MOTIVO,
                SEGMENTO_T_POSICAO_FIM_MOTIVO);

        ocorrencia.setCodigoMovimento(codigoMovimento);
        ocorrencia.setNossoNumero(nossoNumero);
        ocorrencia.setDataVencimento(dataVencimento);
        ocorrencia.setMotivoOcorrencia(motivoOcorrencia);
        ocorrencia.setLinhaCompleta(linha);
    }

    /**
     * Extrai dados do Segmento U.
     *
     * @param ocorrencia Objeto para preencher com os dados extraídos
     * @param linha Linha do arquivo CNAB240
     */
    private void parsearLinhaU(final BaixaAutomaticaOcorrenciaItemDTO ocorrencia,
            final String linha) {

        // Data do crédito: posição[145,153] = 8 posições (DDMMAAAA)
        final var dataCredito = extrairData(linha,
                SEGMENTO_U_POSICAO_INICIO_DATA_CREDITO,
                SEGMENTO_U_POSICAO_FIM_DATA_CREDITO);

        // Data da ocorrência: posição[137,145] = 8 posições (DDMMAAAA)
        final var dataPagamento = extrairData(linha,
                SEGMENTO_U_POSICAO_INICIO_DATA_PAGAMENTO,
                SEGMENTO_U_POSICAO_FIM_DATA_PAGAMENTO);

        // Valor nominal: posição[77,92] = 15 posições (2 casas decimais)
        final var valor = extrairValor(linha,
                SEGMENTO_U_POSICAO_INICIO_VALOR_NOMINAL,
                SEGMENTO_U_POSICAO_FIM_VALOR_NOMINAL);

        // Valor pago: posição[92,107] = 15 posições (2 casas decimais)
        final var valorPago = extrairValor(linha,
                SEGMENTO_U_POSICAO_INICIO_VALOR_PAGO,
                SEGMENTO_U_POSICAO_FIM_VALOR_PAGO);

        // Only U fields are set, so values taken from the T line stay on the object.
        ocorrencia.setDataCredito(dataCredito);
        ocorrencia.setDataPagamento(dataPagamento);
        ocorrencia.setValor(valor);
        ocorrencia.setValorPago(valorPago);
    }

    /**
     * Extrai uma string da linha baseada nas posições.
     *
     * @param linha Linha do arquivo
     * @param posicaoInicio Posição inicial (inclusiva)
     * @param posicaoFim Posição final (exclusiva)
     * @return String extraída, sem espaços em branco
     */
    private String extrairString(final String linha, final int posicaoInicio, final int posicaoFim) {
        // Only the end is checked, so a line that ends inside the field yields an empty string,
        // never a partial field.
        if (linha.length() < posicaoFim) {
            return "";
        }
        return linha.substring(posicaoInicio, posicaoFim).trim();
    }

    /**
     * Extrai uma data da linha baseada nas posições e converte para LocalDate.
     *
     * @param linha Linha do arquivo
     * @param posicaoInicio Posição inicial (inclusiva)
     * @param posicaoFim Posição final (exclusiva)
     * @return LocalDate extraído ou null se inválido
     */
    private LocalDate extrairData(final String linha, final int posicaoInicio, final int posicaoFim) {
        // A line too short for the field gives null, just like a missing or invalid date.
        if (linha.length() < posicaoFim) {
            return null;
        }

        final var dataStr = linha.substring(posicaoInicio, posicaoFim).trim();
        // The value is trimmed first, so an all-blank field ends up empty and returns null.
        if (dataStr.isEmpty() || DATA_ZEROS.equals(dataStr)) {
            return null;
        }

        try {
            return LocalDate.parse(dataStr, DATE_FORMATTER);
        } catch (DateTimeParseException e) {
            // An invalid date such as day 32 returns null and does not stop the file from being
            // read.
            return null;
        }
    }

    /**
     * Extrai um valor da linha baseado nas posições e converte de centavos para BigDecimal.
     * O formato no arquivo CNAB240: "0000000038383" = 383,83
     * (primeiros dígitos são inteiros, últimos 2 são decimais)
     *
     * @param linha Linha do arquivo
     * @param posicaoInicio Posição inicial (inclusiva)
     * @param posicaoFim Posição final (exclusiva)
     * @return Valor formatado como BigDecimal
     */
    private BigDecimal extrairValor(final String linha, final int posicaoInicio, final int posicaoFim) {
        // A missing field reads as zero, so it cannot be told apart from an amount that really is
        // zero.
        if (linha.length() < posicaoFim) {
            return BigDecimal.ZERO;
        }

        final var valorStr = linha.substring(posicaoInicio, posicaoFim).trim();
        if (valorStr.isEmpty()) {
            return BigDecimal.ZERO;
        }

        try {
            // Converte de centavos para reais dividindo por 100
            // O formato CNAB240 usa números sem separadores: "0000000038383" = 383,83
            final var valorLong = Long.parseLong(valorStr);
            // The digits become the unscaled value at scale 2. For example, "000000000012345"
            // gives 12345, which is 123.45. A long holds up to 18 digits, so a 15-digit field
            // always fits.
            return BigDecimal.valueOf(valorLong, 2); // Divide por 100 automaticamente
        } catch (NumberFormatException e) {
            // Non-numeric content, such as embedded spaces or letters, also gives zero and not an
            // error.
            return BigDecimal.ZERO;
        }
    }
}
