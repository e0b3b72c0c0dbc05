package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * SOAP Login request to the AISE service; the user and password are sent only when given.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString(exclude = "senha")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Login", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class LoginEnvio {

    @XmlElement(name = "AUsuario", required = false)
    private String usuario;

    @XmlElement(name = "ASenha", required = false)
    private String senha;

}
