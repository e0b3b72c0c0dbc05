/*
 * Holds one registration row for mobile display, with debt and carne flags plus text fields.
 */
package br.com.ralronex.tributos.dto.itbi;

import java.io.Serializable;

import lombok.Data;

@Data
public class CadastroGeralCidadaoMobileDTO implements Serializable {

    private Long tipoCadastro;
    private String descricaoTipoCadastro;
    private Long cadastroGeral;
    private Boolean existeDebito;
    private Boolean existeCarne;
    private Boolean debitoVencido;
    private String nome;
    private String cpfCnpj;
    private String endereco;
    private String situacaoDebito;
    private String temCarne;

    /**
     * Overrides the generated getter: the stored temCarne is ignored, and a null existeCarne
     * yields "Não".
     */
    public String getTemCarne(){
        if (Boolean.TRUE.equals(existeCarne)){
            return "Sim";
        }
        return "Não";
    }



}
