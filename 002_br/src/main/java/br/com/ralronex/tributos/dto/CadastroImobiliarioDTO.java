package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

import lombok.Data;

@Data
public class CadastroImobiliarioDTO {

    private String quadriculaInscricaoCadastral;
    private String quadraDescr;
    private String loteInscricaoCadastral;
    private String loteDescr;

    /**
     * The argument must not be null. Each field is copied as is, so null source values stay null.
     */
    public static CadastroImobiliarioDTO from(final CadastroImobiliario cadastroImobiliario) {
        CadastroImobiliarioDTO dto = new CadastroImobiliarioDTO();
        // The quadricula field takes its value from the quadra inscription getter.
        dto.setQuadriculaInscricaoCadastral(cadastroImobiliario.getQuadraInscricaoCadastral());
        dto.setQuadraDescr(cadastroImobiliario.getQuadraDescr());
        dto.setLoteInscricaoCadastral(cadastroImobiliario.getLoteInscricaoCadastral());
        dto.setLoteDescr(cadastroImobiliario.getLoteDescr());
        return dto;
    }
}
