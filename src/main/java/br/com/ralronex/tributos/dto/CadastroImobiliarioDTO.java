/*
 * Flattens a CadastroImobiliario into four strings: the quadra and lote inscription codes and
 * their descriptions.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

import java.util.Optional;

import lombok.Data;

@Data
public class CadastroImobiliarioDTO {

    private String quadriculaInscricaoCadastral;
    private String quadraDescr;
    private String loteInscricaoCadastral;
    private String loteDescr;

    /**
     * Reaches the quadra code through the entity's localization SetorQuadra and gives null when
     * that is absent; the other three fields are copied straight from the entity's getters. A null
     * argument throws NullPointerException at the first getter call.
     */
    public static CadastroImobiliarioDTO from(final CadastroImobiliario cadastroImobiliario) {
        CadastroImobiliarioDTO dto = new CadastroImobiliarioDTO();
        // The quadricula field takes its value from the quadra inscription (QUADRA_INSCRICAOCADASTRAL);
        // the descriptions are the fiscalização columns QUADRA_DESCR and LOTE_DESCR.
        dto.setQuadriculaInscricaoCadastral(Optional.ofNullable(cadastroImobiliario.getQuadraLocalizacao()).map(SetorQuadra::getQuadra).orElse(null));
        dto.setQuadraDescr(cadastroImobiliario.getQuadraFiscalizacao());
        dto.setLoteInscricaoCadastral(cadastroImobiliario.getLoteLocalizacao());
        dto.setLoteDescr(cadastroImobiliario.getLoteFiscalizacao());
        return dto;
    }
}
