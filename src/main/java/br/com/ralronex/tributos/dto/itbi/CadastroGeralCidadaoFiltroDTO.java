/*
 * Carries the criteria for querying general registrations by CPF/CNPJ and turns the optional ones
 * into an SQL condition fragment. buildFiltro appends one clause per set criterion, referencing
 * aliases GER, VERIFICADEBITO, VERIFICAVENCIDO and VERIFICACARNE that the enclosing query must
 * define; cpfCnpj is validated as non-blank but not written into the fragment.
 */
package br.com.ralronex.tributos.dto.itbi;

import br.com.ralronex.tributos.dto.BooleanSimNao;
import br.com.ralronex.tributos.dto.TipoSituacaoDebitoCadastro;

import java.io.Serializable;
import java.util.Objects;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CadastroGeralCidadaoFiltroDTO implements Serializable {
    @NotBlank(message = "CPF/CNPJ é obrigatório para a consulta.")
    private String cpfCnpj;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private TipoSituacaoDebitoCadastro tipoSituacaoDebito;

    private BooleanSimNao comCarne;

    /**
     * Filter on one CPF/CNPJ only, with every other criterion left empty.
     */
    public CadastroGeralCidadaoFiltroDTO(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }


    /**
     * Returns an empty string when no optional criterion is set; each clause starts with " and ",
     * so the result must follow an existing WHERE condition. Example: tipoCadastro 3 and comCarne
     * SIM give " and GER.TIPOCADASTRO = 3 and VERIFICACARNE.EXISTECARNE is not null".
     */
    public String buildFiltro() {
        StringBuilder filtro = new StringBuilder();

        if (Objects.nonNull(tipoCadastro)) {
            filtro.append(String.format(" and GER.TIPOCADASTRO = %d", this.tipoCadastro));
        }
        if (Objects.nonNull(cadastroGeral)) {
            filtro.append(String.format(" and GER.CADASTROGERAL = %d", this.cadastroGeral));
        }
        // At most one of these three debt-situation branches applies, since the value can equal
        // only one constant.
        if (Objects.nonNull(tipoSituacaoDebito) && tipoSituacaoDebito.equals(TipoSituacaoDebitoCadastro.VENCIDO)) {
            filtro.append(" and VERIFICADEBITO.EXISTEDEBITO is not null and VERIFICAVENCIDO.DEBITOVENCIDO = 1");
        }
        if (Objects.nonNull(tipoSituacaoDebito) && tipoSituacaoDebito.equals(TipoSituacaoDebitoCadastro.NAO_VENCIDO)) {
            filtro.append(" and VERIFICADEBITO.EXISTEDEBITO is not null and VERIFICAVENCIDO.DEBITOVENCIDO = 0");
        }
        if (Objects.nonNull(tipoSituacaoDebito) && tipoSituacaoDebito.equals(TipoSituacaoDebitoCadastro.SEM_DEBITO)) {
            filtro.append(" and VERIFICADEBITO.EXISTEDEBITO is null");
        }
        if (Objects.nonNull(comCarne) && comCarne.equals(BooleanSimNao.NAO)){
            filtro.append(" and VERIFICACARNE.EXISTECARNE is null");
        }
        if (Objects.nonNull(comCarne) && comCarne.equals(BooleanSimNao.SIM)){
            filtro.append(" and VERIFICACARNE.EXISTECARNE is not null");
        }
        return filtro.toString();
    }
}
