/*
 * Holds one construction record of a property registration as a plain data holder; Lombok's @Data
 * generates accessors, equals, hashCode and toString, while the public fields can also be used
 * directly. Every field except idsegmento and boletim carries an AutoCompleteDetail label.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class ImobiliarioSegmentoDTO {
    private static final Logger LOGGER = LoggerFactory.getLogger(ImobiliarioSegmentoDTO.class);

    public Long idsegmento;

    /**
     * Stored as a plain String, so the S/N convention in the label is not enforced here and any
     * value or null can be held.
     */
    @AutoCompleteDetail(label = "A construção é a principal do cadastro (S/N)")
    public String principal;

    @AutoCompleteDetail(label = "Código de sequência da construção")
    public Long sequencia;

    @AutoCompleteDetail(label = "Código do tipo de construção")
    public Long tiposegmento;

    @AutoCompleteDetail(label = "Área construída da construção")
    public Double areaconstruida;

    @AutoCompleteDetail(label = "Área coberta da construção")
    public Double areacoberta;

    @AutoCompleteDetail(label = "Área descoberta da construção")
    public Double areadescoberta;

    @AutoCompleteDetail(label = "A construção lança imposto ou não (S/N)")
    public String lancaimposto;

    @AutoCompleteDetail(label = "A construção está em situação regular (S/N)")
    public String situacaoregular;

    @AutoCompleteDetail(label = "Descrição do tipo de segmento")
    public String descricaotiposegmento;

    public Map<String, RespostaDTO> boletim = new HashMap<>();
}
