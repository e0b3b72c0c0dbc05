/*
 * Holds one row of a value table under adjustment: its ids, location fields, value and ITBI value,
 * with accessors generated by Lombok @Data. It also builds a readable description of that row.
 * getDescricaoCompleta picks one of three description builders by the adjustment item type and
 * applies it to the registration configuration, which supplies the labels for district, sector and
 * block.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.domain.parcelamento.TipoReajusteValorItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class ReajusteTabelaValorAlteracaoDTO {

    /**
     * Compared against Long fields so that zero means "not set"; ZERO.compareTo throws
     * NullPointerException on a null argument, so those fields must be non-null when a description
     * is built.
     */
    private static final Long ZERO = 0L;

    private Long id;

    private Long idTabela;

    private Long sequencia;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private String nome;

    private String descricao;

    private Long cidade;

    private Long bairro;

    private Long logradouro;

    private String distrito;

    private String setor;

    private String quadra;

    private Long logradouroTrecho;

    private String principal;

    /**
     * Starts at zero rather than null, so an unset value still takes part in arithmetic.
     */
    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorItbi = BigDecimal.ZERO;

    public String getDescricaoCompleta(ConfiguracaoInscricaoCadastral configuracaoInscricaoCadastral, TipoReajusteValorItem tipo) {
        // The map is rebuilt on every call. Map.of throws on a null key lookup, and any type other
        // than these three yields null, so apply then fails; tipo must be one of the three keys.
        Map<TipoReajusteValorItem, Function<ConfiguracaoInscricaoCadastral, String>> descricaoMappers = Map.of(
                TipoReajusteValorItem.TABELA_VALOR, getDescricaoCompletaTabelaValor(),
                TipoReajusteValorItem.TABELA_TESTADA, getDescricaoCompletaTabelaTestada(),
                TipoReajusteValorItem.TABELA_TESTADA_GENERICA, getDescricaoCompletaTabelaTestadaGenerica());
        return descricaoMappers.get(tipo).apply(configuracaoInscricaoCadastral);
    }

    private Function<ConfiguracaoInscricaoCadastral, String> getDescricaoCompletaTabelaValor() {
        return config -> {
            List<String> desc = new ArrayList<>();
            // With a single entry the join adds no separator, e.g. nome "Centro" and sequencia 3
            // give "Centro - Sequência: 3".
            desc.add(String.format("%s - Sequência: %d", nome, sequencia));
            return String.join(" - ", desc);
        };
    }

    private Function<ConfiguracaoInscricaoCadastral, String> getDescricaoCompletaTabelaTestada() {
        return config -> {
            List<String> desc = new ArrayList<>();
            // Zero is skipped as "no street"; null is not allowed here.
            if (ZERO.compareTo(logradouro) != 0) {
                desc.add(String.format("Logradouro: %d", logradouro));
            }
            // With one argument isNoneBlank is true only for non-null text that is not all
            // whitespace; the label comes from the configuration.
            if (StringUtils.isNoneBlank(distrito)) {
                desc.add(String.format("%s: %s", config.getDistrito().getDescricao(), distrito));
            }
            if (StringUtils.isNoneBlank(setor)) {
                desc.add(String.format("%s: %s", config.getSetor().getDescricao(), setor));
            }
            if (StringUtils.isNoneBlank(quadra)) {
                desc.add(String.format("%s: %s", config.getQuadra().getDescricao(), quadra));
            }
            if (ZERO.compareTo(logradouroTrecho) != 0) {
                desc.add(String.format("Trecho: %d", logradouroTrecho));
            }
            // E.g. logradouro 12, setor "04" with label "Setor", the rest blank or zero, gives
            // "Logradouro: 12 - Setor: 04"; if every part is empty the result is "".
            return String.join(" - ", desc);
        };
    }

    /**
     * Same as the testada builder, but the trecho is left out and the cadastroGeral and principal
     * parts are added.
     */
    private Function<ConfiguracaoInscricaoCadastral, String> getDescricaoCompletaTabelaTestadaGenerica() {
        return config -> {
            List<String> desc = new ArrayList<>();
            if (ZERO.compareTo(logradouro) != 0) {
                desc.add(String.format("Logradouro: %d", logradouro));
            }
            if (StringUtils.isNoneBlank(distrito)) {
                desc.add(String.format("%s: %s", config.getDistrito().getDescricao(), distrito));
            }
            if (StringUtils.isNoneBlank(setor)) {
                desc.add(String.format("%s: %s", config.getSetor().getDescricao(), setor));
            }
            if (StringUtils.isNoneBlank(quadra)) {
                desc.add(String.format("%s: %s", config.getQuadra().getDescricao(), quadra));
            }
            if (ZERO.compareTo(cadastroGeral) != 0) {
                desc.add(String.format("Cadastro: %d", cadastroGeral));
            }
            if (StringUtils.isNoneBlank(principal)) {
                desc.add(String.format("Principal: %s", principal));
            }
            return String.join(" - ", desc);
        };
    }
}
