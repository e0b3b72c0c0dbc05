package br.com.ralronex.tributos.dto.camposdinamicos;

import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;
import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RespostaDTO {

    private Campo campo;
    private GrupoCampo grupoCampo;
    private Resposta resposta;

    /**
     * Only a non-null alternativa is wrapped in a new Resposta, and that Resposta gets the given
     * campo. With null, resposta stays null, and GrupoRespostasDTO.from fills it in.
     */
    public RespostaDTO(Campo campo, GrupoCampo grupoCampo, Alternativa alternativa) {
        this.campo = campo;
        this.grupoCampo = grupoCampo;
        if (alternativa != null) {
            Resposta resposta = new Resposta();
            resposta.setAlternativa(alternativa);
            resposta.setCampo(campo);
            this.resposta = resposta;
        }
    }

}
