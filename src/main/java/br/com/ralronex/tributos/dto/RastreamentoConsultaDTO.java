package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Criteria of a rastreamento (tracking of a taxpayer's cadastros): by cadastro id, by taxpayer id or CPF/CNPJ,
 * and the options that widen or narrow it. It also renders the filter text spliced into the rastreamento SQL
 * (aliases as in RastreamentoRepository: a = cadastro geral, b = pessoa, prop = proprietário).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RastreamentoConsultaDTO {

    private Long idCadastro;

    private Long idContribuinte;

    private String cpfCnpj;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Boolean consideraCnpjRaiz;

    private Boolean consideraCadastroAvulso;

    private Boolean somenteEmpresasAtivas;

    private Boolean utilizaCorresponsavel;

    /**
     * Imobiliário, mobiliário, rural and cemitério, plus avulso when consideraCadastroAvulso is true.
     */
    public List<Long> getTiposCadastrosConsiderados() {
        List<Long> tipos = new ArrayList<>(List.of(TipoCadastro.IMOBILIARIO.getValue(), TipoCadastro.MOBILIARIO.getValue(),
                TipoCadastro.RURAL.getValue(), TipoCadastro.CEMITERIO.getValue()));
        if (Boolean.TRUE.equals(consideraCadastroAvulso)) {
            tipos.add(TipoCadastro.AVULSO.getValue());
        }
        return tipos;
    }

    /**
     * The filter for the chosen criterion: the cadastro id, else the taxpayer's CPF/CNPJ (only the CNPJ root
     * when consideraCnpjRaiz), else the taxpayer id. Only digits and letters of the document reach the SQL text.
     */
    public String buildFilter() {
        if (Objects.nonNull(idCadastro)) {
            return String.format(" and (a.idKey = %d) ", idCadastro);
        }
        if (Objects.nonNull(cpfCnpj)) {
            String documento = cpfCnpj.replaceAll("[^0-9A-Za-z]", "");
            if (documento.length() <= 11) {
                return String.format("  and (b.cnpj_cpf = '%s' and b.tipopessoa = 'F')", documento);
            }
            if (Boolean.TRUE.equals(consideraCnpjRaiz)) {
                return String.format("  and (substr(b.cnpj_cpf, 1, 8) = '%s' and b.tipopessoa = 'J')",
                        documento.substring(0, 8));
            }
            return String.format("  and (b.cnpj_cpf = '%s' and b.tipopessoa = 'J')", documento);
        }
        if (Objects.nonNull(idContribuinte)) {
            return String.format(" and (b.pessoa = %d) ", idContribuinte);
        }
        return "";
    }

    /**
     * Unless utilizaCorresponsavel is true, co-responsible owners are left out of the tracking.
     */
    public String buildFiltroNaoUtilizaCorresponsavel() {
        if (Boolean.TRUE.equals(utilizaCorresponsavel)) {
            return "";
        }
        return " and coalesce(prop.coresponsavelprincipal, 'N') = 'N' ";
    }

}
