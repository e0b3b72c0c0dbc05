/*
 * Holds the PGFN configuration submitted for one entity and fiscal year. It pairs a debt, a tax
 * and a payment method for ISS with the same three for ICMS, and toEntity turns it into a
 * PgfnConfiguracao entity.
 */
package br.com.ralronex.tributos.dto.supersimples.pgfn;

import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnConfiguracao;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PgfnConfiguracaoDTO {
    private Long id;

    /**
     * These NotNull rules fire only when a Bean Validation validator checks the object, and
     * toEntity passes nulls through unchecked.
     */
    @NotNull(message = "Entidade é obrigatória")
    private Long entidade;

    @NotNull(message = "Exercício é obrigatório")
    private Long exercicio;

    private Divida dividaIss;

    private Divida dividaIcms;

    private Tributo tributoIss;

    private Tributo tributoIcms;

    private FormaPagamento formaPagamentoIss;

    private FormaPagamento formaPagamentoIcms;

    /**
     * Copies references only, so the entity shares the same Divida, Tributo and FormaPagamento
     * objects held here, and a null id passes through as is.
     */
    public PgfnConfiguracao toEntity() {
        PgfnConfiguracao pgfnConfiguracao = new PgfnConfiguracao();
        pgfnConfiguracao.setId(this.id);
        pgfnConfiguracao.setEntidade(this.entidade);
        pgfnConfiguracao.setExercicio(this.exercicio);
        pgfnConfiguracao.setDividaIss(this.dividaIss);
        pgfnConfiguracao.setDividaIcms(this.dividaIcms);
        pgfnConfiguracao.setTributoIss(this.tributoIss);
        pgfnConfiguracao.setTributoIcms(this.tributoIcms);
        pgfnConfiguracao.setFormaPagamentoIss(this.formaPagamentoIss);
        pgfnConfiguracao.setFormaPagamentoIcms(this.formaPagamentoIcms);
        return pgfnConfiguracao;
    }
}
