/*
 * Defines a bank's registered-boleto integration: implementations must supply generateBoleto and
 * getTipoCodigoBarras. Cancellation, due-date change and nosso número generation default to
 * throwing NotImplementedException naming the bank id. Generation has before and after hooks, and
 * the default after-hook copies the check digit and formatted barcode from the result onto the
 * bill and marks it as registered online. The static builderDescricaoBoleto, used by
 * IntegracaoBoletoDescricaoService, assembles the charging description.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.TipoCodigoBarras;
import br.com.ralronex.tributos.dto.BoletoRegistradoRequestDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ResultadoAlteracaoBoletoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ResultadoCancelamentoBoletoDTO;
import br.com.ralronex.tributos.util.StringUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.NotImplementedException;

public interface IntegracaoBoletoRegistrado {

    String COTA_UNICA = "Cota Unica";
    /**
     * Zero-padded installment label: installment 3 of 10 becomes "Parcela 03/10".
     */
    String DESCRICAO_PARCELA = "Parcela %02d/%02d";
    /**
     * Takes the registration type first, then the general registration number; type 1 and number
     * 250 give " - Cadastro: 1-250".
     */
    String PREFIXO_CADASTRO = " - Cadastro: %d-%d";

    Pattern PATTERN_QUEBRA_LINHA = Pattern.compile("[\n\r\f]");
    /**
     * Deletes everything except ASCII letters, digits, space, hyphen and slash.
     */
    Pattern PATTERN_CARACTERES_INVALIDOS = Pattern.compile("[^a-zA-Z0-9 \\-/]");
    Pattern PATTERN_ESPACOS_MULTIPLOS = Pattern.compile("\\s+");

    CodigoBarrasDTO generateBoleto(BoletoRegistradoRequestDTO request);

    TipoCodigoBarras getTipoCodigoBarras();

    default ResultadoCancelamentoBoletoDTO cancelarBoleto(Bloqueto boleto) {
        throw new NotImplementedException(String.format("Não existe integração para cancelamento de boleto para o banco %d.", boleto.getModeloBloqueto().getConvenio().getBanco().getId()));
    }

    default void beforeGenerateBoleto(Bloqueto boleto) {
    }

    /**
     * Implementations that override this without calling it lose these three updates.
     */
    default void afterGenerateBoleto(Bloqueto boleto, CodigoBarrasDTO dto) {
        boleto.setDvNossoNumero(dto.getDvNossoNumero());
        boleto.setCodigoBarrasFormatado(dto.getCodigoBarrasFormatado());
        boleto.setRegistroOnline(Boolean.TRUE);
    }

    default ResultadoAlteracaoBoletoDTO updateVencimentoBoleto(Bloqueto boleto, LocalDate vencimento) {
        throw new NotImplementedException(String.format("Não existe integração para alteração de vencimento para o banco %d.", boleto.getModeloBloqueto().getConvenio().getBanco().getId()));
    }

    default List<String> getParametrosObrigatorios() {
        return List.of();
    }

    default CodigoBarrasDTO generateNossoNumero(Bloqueto boleto) {
        throw new NotImplementedException(String.format("Não existe integração para a geração do nosso número para o Banco %d.", boleto.getModeloBloqueto().getConvenio().getBanco().getId()));
    }

    /**
     * Returns null when descricaoDivida is null. Otherwise it builds "debt exercise - type",
     * cleans that text, appends the registration suffix when both registration values are present,
     * and cuts the result to maxLength. For example, debt "Taxa de Coleta", exercise value 5,
     * installment 2 of 4, type 1 and number 77 give "Taxa de Coleta 5 - Parcela 02/04 - Cadastro:
     * 1-77".
     */
    static String builderDescricaoBoleto(
            Bloqueto boleto,
            String descricaoDivida,
            Long parcelaAtual,
            Long totalParcelas,
            Long cadastroGeral,
            Long tipoCadastro,
            int maxLength) {

        if (descricaoDivida == null)
            return null;

        // Single-payment bills ignore the installment numbers; otherwise String.format prints a
        // null count as the word null.
        String tipo = boleto.isCotaUnica()
                ? COTA_UNICA
                : String.format(DESCRICAO_PARCELA, parcelaAtual, totalParcelas);

        String descricao = String.format("%s %d - %s", descricaoDivida, boleto.getExercicioBloqueto(), tipo);

        // Cleaning runs before the suffix is added, so the suffix's colon survives even though the
        // invalid-character pattern would strip it.
        String descricaoFormatada = limpar(descricao);

        if (cadastroGeral != null && tipoCadastro != null) {
            descricaoFormatada = descricaoFormatada + String.format(PREFIXO_CADASTRO, tipoCadastro, cadastroGeral);
        }

        // Truncation keeps the leading characters, so a long debt description can cut off part or
        // all of the registration suffix.
        return truncar(descricaoFormatada, maxLength);
    }

    private static String limpar(String texto) {
        // This runs before the invalid-character filter, which would otherwise delete accented
        // letters outright.
        String semAcentos = StringUtils.retiraAcentos(texto);

        // Line breaks become spaces before filtering; deleting them would join the words on either
        // side.
        String semQuebrasLinha = PATTERN_QUEBRA_LINHA.matcher(semAcentos).replaceAll(" ");

        String semCaracteres = PATTERN_CARACTERES_INVALIDOS.matcher(semQuebrasLinha).replaceAll("");

        // Collapses runs of spaces left by the earlier replacements and removals into a single
        // space.
        String semEspacosExtras = PATTERN_ESPACOS_MULTIPLOS.matcher(semCaracteres).replaceAll(" ");

        return semEspacosExtras.trim();
    }

    private static String truncar(String texto, int maxLength) {
        // With a limit of 165, a 170-character text loses its last 5 characters.
        return texto.length() <= maxLength ? texto : texto.substring(0, maxLength);
    }

}
