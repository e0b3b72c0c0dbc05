/*
 * Carries a dynamic field name together with its TipoCampoDinamico; from fills both through the
 * Lombok setters in one call and returns the new instance.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.TipoCampoDinamico;

import lombok.Data;

@Data
public class CampoDinamicoScriptDTO {

    private TipoCampoDinamico tipo;

    private String campo;

    public static CampoDinamicoScriptDTO from(TipoCampoDinamico tipo, String campo) {

        CampoDinamicoScriptDTO campoDinamicoScriptDTO = new CampoDinamicoScriptDTO();
        campoDinamicoScriptDTO.setTipo(tipo);
        campoDinamicoScriptDTO.setCampo(campo);

        return campoDinamicoScriptDTO;
    }
}
