/*
 * Root LoginResponse message pairing a Boolean "return" flag with the AUserKey string; JAXB binds
 * the fields directly, and equality and hash code look only at the flag, so two responses with
 * different keys compare equal.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "LoginResponse", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
@EqualsAndHashCode(of = "retorno")
public class LoginResposta {

	/**
	 * JAXB needs this no-argument constructor to unmarshal, because declaring the two-argument one
	 * removes the implicit default.
	 */
	public LoginResposta() {
	}

	public LoginResposta(Boolean retorno, String userKey) {
		super();
		this.retorno = retorno;
		this.userKey = userKey;
	}

	/**
	 * The XML element is literally named "return"; the field takes another name because return is
	 * a Java keyword.
	 */
	@XmlElement(required = true, name = "return")
    private Boolean retorno;

	@XmlElement(required = true, name = "AUserKey")
    private String userKey;

	public Boolean getRetorno() {
		return retorno;
	}

	public void setRetorno(Boolean retorno) {
		this.retorno = retorno;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

}
