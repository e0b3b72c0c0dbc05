/*
 * Groups the principal and complementary area entries of one block. Jackson writes each list item
 * as a repeated element placed straight inside the parent, with no enclosing element around the
 * list.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class AreaItemXmlDTO {

    /**
     * Unwrapped, so each item becomes its own areaPrincipal element; a null list is omitted
     * entirely.
     */
    @JacksonXmlElementWrapper(useWrapping = false, localName = "area")
    @JacksonXmlProperty(localName = "areaPrincipal")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<AreaPrincipalItemXmlDTO> areaPrincipal;

    /**
     * Same unwrapped mapping as the principal list, with each item as an areaComplementar element,
     * and omitted when null.
     */
    @JacksonXmlElementWrapper(useWrapping = false, localName = "area")
    @JacksonXmlProperty(localName = "areaComplementar")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<AreaComplementarItemXmlDTO> areaComplementar;
}
