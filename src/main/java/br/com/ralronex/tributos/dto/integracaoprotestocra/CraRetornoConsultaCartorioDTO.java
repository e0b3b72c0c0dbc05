/*
 * JAXB maps a cartorio XML element onto these fields, and Lombok's Data generates the getters,
 * setters, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.integracaoprotestocra;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement(name = "cartorio")
@XmlAccessorType(XmlAccessType.FIELD)
public class CraRetornoConsultaCartorioDTO {

    private String nome;

    private String endereco;

    /**
     * Phones arrive nested as a telefones wrapper holding repeated telefone children; the wrapper
     * takes its name from the field.
     */
    @XmlElementWrapper
    @XmlElement(name = "telefone")
    private List<String> telefones;

    private String responsavel;

}
