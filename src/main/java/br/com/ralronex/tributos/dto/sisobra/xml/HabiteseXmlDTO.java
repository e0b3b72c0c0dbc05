/*
 * Outer XML wrapper whose only child, infHabitese, holds an InfHabiteseXmlDTO; Lombok @Data
 * generates its accessors.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

@Data
public class HabiteseXmlDTO {

    @JacksonXmlProperty(localName = "infHabitese")
    private InfHabiteseXmlDTO infHabitese;
}
