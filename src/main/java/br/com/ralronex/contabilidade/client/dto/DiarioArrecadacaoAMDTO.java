/*
 * Carries one collection record: id, formatted revenue code, exercicio, date and amount, all
 * marked @NotNull. It also holds an optional taxpayer document, a document type and an operation
 * type. setContribuinteTipoByTipoPessoa converts a TipoPessoa into one of the two numeric
 * document-type constants.
 */
package br.com.ralronex.contabilidade.client.dto;

import br.com.ralronex.core.enumerable.common.TipoPessoa;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Only id takes part in equality and hashCode. toString shows id, receitaFormattedCodigo and
 * valor.
 */
@ToString(of = {"id", "receitaFormattedCodigo", "valor"})
@EqualsAndHashCode(exclude = { "receitaFormattedCodigo", "exercicio", "data", "contribuinteCpfCnpj",
        "contribuinteTipo", "tipoOperacaoReceita", "valor" })
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Builder
public class DiarioArrecadacaoAMDTO {

    public static final Long TIPO_DOC_CONTRIBUINTE_CPF = 2L;
    public static final Long TIPO_DOC_CONTRIBUINTE_CNPJ = 3L;

    // @NotNull takes effect only when a Bean Validation validator checks the object; the setters
    // and the builder still accept null.
    @NotNull
    private Long id;
    @NotNull
    private String receitaFormattedCodigo;
    @NotNull
    private Long exercicio;
    @NotNull
    private LocalDate data;
    @NotNull
    private BigDecimal valor;
    private String contribuinteCpfCnpj;
    private Long contribuinteTipo;
    private String tipoOperacaoReceita;

    // FISICA sets 2 and JURIDICA sets 3. Null or any other value leaves contribuinteTipo unchanged
    // rather than clearing it.
    public void setContribuinteTipoByTipoPessoa(TipoPessoa tipoPessoa) {
        if ( TipoPessoa.FISICA.equals(tipoPessoa)) {
            this.contribuinteTipo = TIPO_DOC_CONTRIBUINTE_CPF;
        }

        if ( TipoPessoa.JURIDICA.equals(tipoPessoa)) {
            this.contribuinteTipo = TIPO_DOC_CONTRIBUINTE_CNPJ;
        }
    }
}
