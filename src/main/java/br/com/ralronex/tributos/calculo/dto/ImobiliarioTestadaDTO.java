/*
 * Holds one frontage record with its location codes, year and per-square-metre land values, as a
 * data holder whose accessors, equals, hashCode and toString come from Lombok's @Data.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class ImobiliarioTestadaDTO {
    @AutoCompleteDetail(label = "Código da testada")
    public Long idlogradourotestada;

    @AutoCompleteDetail(label = "Distrito da testada")
    public String distrito;

    @AutoCompleteDetail(label = "Setor da testada")
    public String setor;

    @AutoCompleteDetail(label = "Código da cidade da testada")
    public Long cidade;

    @AutoCompleteDetail(label = "Código do logradouro da testada")
    public Long logradouro;

    @AutoCompleteDetail(label = "Quadra da testada")
    public String quadra;

    @AutoCompleteDetail(label = "Face de quadra da testada")
    public String facequadra;

    @AutoCompleteDetail(label = "Lado da testada")
    public String lado;

    @AutoCompleteDetail(label = "Quadra oposta da testada")
    public String quadraoposta;

    @AutoCompleteDetail(label = "Quadrícula da testada")
    public String quadricula;

    @AutoCompleteDetail(label = "Ano do valor da testada")
    public Long exercicio;

    @AutoCompleteDetail(label = "Largura da rua no ano")
    public Double largurarua;

    /**
     * Boxed Double, so each of the three land values can be null on its own and must be checked
     * before unboxing into arithmetic.
     */
    @AutoCompleteDetail(label = "Valor do metro quadrado terreno da testada")
    public Double valorterreno;

    @AutoCompleteDetail(label = "Valor do metro quadrado terreno para ITBI da testada")
    public Double valorterrenoitbi;

    @AutoCompleteDetail(label = "Valor do metro quadrado terreno para outros da testada")
    public Double valorterrenooutro;

    public Map<String, RespostaDTO> boletim = new HashMap<>();
}
