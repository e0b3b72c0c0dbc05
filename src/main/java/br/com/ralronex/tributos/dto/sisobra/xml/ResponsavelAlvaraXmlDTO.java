/*
 * Empty Lombok data class that TecnologoXmlDTO extends.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import lombok.Data;

@Data
public class ResponsavelAlvaraXmlDTO {

}
