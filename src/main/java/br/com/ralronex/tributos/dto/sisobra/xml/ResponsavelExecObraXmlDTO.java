/*
 * Empty Lombok data class with no fields or XML mappings.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import lombok.Data;

@Data
public class ResponsavelExecObraXmlDTO {

}
