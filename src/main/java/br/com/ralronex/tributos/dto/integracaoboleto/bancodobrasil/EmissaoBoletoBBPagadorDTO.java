/*
 * Payer data for a boleto request. The person type is turned into a numeric registration code, and
 * the other fields are filled through Lombok setters.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import br.com.ralronex.core.enumerable.common.TipoPessoa;

import lombok.Data;

@Data
public class EmissaoBoletoBBPagadorDTO {

    private Long tipoInscricao; // 1 = CPF | 2 = CNPJ
    private String numeroInscricao;
    private String nome;
    private String endereco;
    private String cep;
    private String cidade;
    private String bairro;
    private String uf;
    private String telefone;

    /**
     * Lombok generates no setter of its own for this field, because this method already has that
     * name.
     */
    public void setTipoInscricao(TipoPessoa tipoPessoa) {
        // A null argument throws NullPointerException when the switch runs.
        switch (tipoPessoa) {
            case FISICA:
                this.tipoInscricao = 1L;
                break;
            case JURIDICA:
                this.tipoInscricao = 2L;
                break;
            default:
                // Any TipoPessoa constant other than the two above leaves the code unset, as null.
                this.tipoInscricao = null;
                break;
        }
    }
}
