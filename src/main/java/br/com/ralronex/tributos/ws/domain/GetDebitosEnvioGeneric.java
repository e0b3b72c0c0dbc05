/*
 * Holds the AUserKey, TipoCadastro and CadastroGeral elements, each marked required, for a request
 * body; JAXB reads and writes the fields directly, and Lombok @Data generates the accessors.
 */
package br.com.ralronex.tributos.ws.domain;

import br.com.ralronex.tributos.domain.TipoCadastro;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

@XmlAccessorType(XmlAccessType.FIELD)
@Data
public class GetDebitosEnvioGeneric {

    @XmlElement(required = true, name = "AUserKey")
    private String userKey;

    @XmlElement(required = true, name = "TipoCadastro")
    private TipoCadastro tipoCadastro;

    @XmlElement(required = true, name = "CadastroGeral")
    private Long cadastroGeral;
}
