/*
 * Builds a summary item for one CadastroImobiliario from its id, inscription and formatted
 * address, plus a flag chosen by the caller.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

import lombok.Data;

@Data
public class EnglobamentoItbiItemDTO {

    private Long cadastroGeral;
    private String inscricaoCadastral;
    private String endereco;
    /**
     * Set from the caller's argument in from, not derived from the cadastro itself.
     */
    private boolean pai;

    public static EnglobamentoItbiItemDTO from(CadastroImobiliario cadastroImobiliario, boolean pai) {
        EnglobamentoItbiItemDTO dto = new EnglobamentoItbiItemDTO();
        dto.setCadastroGeral(cadastroImobiliario.getCadastroGeral());
        dto.setInscricaoCadastral(cadastroImobiliario.getInscricaoCadastral());
        dto.setEndereco(cadastroImobiliario.getEnderecoFormatado());
        dto.setPai(pai);

        return dto;
    }

}
