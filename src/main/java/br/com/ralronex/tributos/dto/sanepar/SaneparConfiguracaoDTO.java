/*
 * Receives a Sanepar configuration, validates it and turns it into the SaneparConfiguracao entity
 * through toEntity. Every field except id carries @NotNull, but toEntity checks nothing itself and
 * copies whatever is present, nulls included, so validation must run first. The related Convenio,
 * Divida, Tributo and FormaPagamento are held as domain objects rather than ids. Divida, Tributo
 * and FormaPagamento each appear twice, once for Arrecadacao and once for Multa.
 */
package br.com.ralronex.tributos.dto.sanepar;

import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.sanepar.SaneparConfiguracao;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
public class SaneparConfiguracaoDTO {

    /**
     * Has no constraint, so a null id passes through toEntity unchanged, and a set id carries over
     * to the entity.
     */
    private Long id;

    @NotNull(message = "Entidade é obrigatória")
    private Long entidade;

    @NotNull(message = "Exercício é obrigatório")
    private Long exercicio;

    @NotNull(message = "Convênio é obrigatório")
    private Convenio convenio;

    @NotNull(message = "Dívida da arrecadação é obrigatória")
    private Divida dividaArrecadacao;

    @NotNull(message = "Dívida da multa é obrigatória")
    private Divida dividaMulta;

    @NotNull(message = "Tributo da arrecadação é obrigatório")
    private Tributo tributoArrecadacao;

    @NotNull(message = "Tributo da multa é obrigatório")
    private Tributo tributoMulta;

    @NotNull(message = "Forma de pagamento da arrecadação é obrigatória")
    private FormaPagamento formaPagamentoArrecadacao;

    @NotNull(message = "Forma de pagamento da multa é obrigatória")
    private FormaPagamento formaPagamentoMulta;

    /**
     * Builds a new entity on each call and sets all ten fields one by one from this object.
     */
    public SaneparConfiguracao toEntity() {
        SaneparConfiguracao saneparConfiguracao = new SaneparConfiguracao();
        saneparConfiguracao.setId(this.id);
        saneparConfiguracao.setEntidade(this.entidade);
        saneparConfiguracao.setExercicio(this.exercicio);
        saneparConfiguracao.setConvenio(this.convenio);
        saneparConfiguracao.setDividaArrecadacao(this.dividaArrecadacao);
        saneparConfiguracao.setDividaMulta(this.dividaMulta);
        saneparConfiguracao.setTributoArrecadacao(this.tributoArrecadacao);
        saneparConfiguracao.setTributoMulta(this.tributoMulta);
        saneparConfiguracao.setFormaPagamentoArrecadacao(this.formaPagamentoArrecadacao);
        saneparConfiguracao.setFormaPagamentoMulta(this.formaPagamentoMulta);
        return saneparConfiguracao;
    }
}
