/*
 * Flattens a CadastroImobiliario entity into a serializable view for unification screens: from()
 * copies identifiers, lot codes and areas, and turns the type and logical-deletion flag into plain
 * values. The debt fields are not set by from(), so a caller that needs them fills them in
 * afterwards.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.dto.DebitosEmAbertoComTotalizadorDTO;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CadastroImobiliarioUnificacaoDTO {
    private Long id;
    private Long tipoCadastro;
    private String exclusaoLogica;
    private Long cadastroGeral;
    private String loteFiscalizacao;
    private String loteLocalizacao;
    private BigDecimal areaLote;
    private BigDecimal areaUtilLote;
    private BigDecimal areaPrivativa;
    private BigDecimal areaComum;
    private BigDecimal areaConstruida;
    private DebitosEmAbertoComTotalizadorDTO debitos;
    /**
     * Starts as FALSE, so a DTO whose debts were never looked up reads as having no open debts
     * rather than null.
     */
    private Boolean debitosAbertos = Boolean.FALSE;

    public static CadastroImobiliarioUnificacaoDTO from(CadastroImobiliario cadastroImobiliario) {
        CadastroImobiliarioUnificacaoDTO copy = new CadastroImobiliarioUnificacaoDTO();
        copy.setId(cadastroImobiliario.getId());
        // Stores only the numeric value of the registration type; a null type on the entity makes
        // this line throw.
        copy.setTipoCadastro(cadastroImobiliario.getTipoCadastro().getValue());
        // Encodes the deletion flag as a one-letter string: true gives "S", false gives "N".
        copy.setExclusaoLogica(cadastroImobiliario.getExclusaoLogica() ? "S" : "N");
        copy.setCadastroGeral(cadastroImobiliario.getCadastroGeral());
        copy.setLoteFiscalizacao(cadastroImobiliario.getLoteFiscalizacao());
        copy.setLoteLocalizacao(cadastroImobiliario.getLoteLocalizacao());
        copy.setAreaLote(cadastroImobiliario.getAreaLote());
        copy.setAreaUtilLote(cadastroImobiliario.getAreaUtilLote());
        copy.setAreaPrivativa(cadastroImobiliario.getAreaPrivativa());
        copy.setAreaComum(cadastroImobiliario.getAreaComum());
        // Takes the entity's total built area, so areaConstruida holds the total across
        // constructions.
        copy.setAreaConstruida(cadastroImobiliario.getAreaTotalConstruida());

        return copy;
    }
}
