/*
 * Root ImprimeBloqueto request in the service namespace, carrying a user key and a bloqueto number
 * that JAXB binds through the fields.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ImprimeBloqueto", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class ImprimeBloquetoEnvio {

	/**
	 * Both elements are optional, so either field can be null after unmarshalling and is then left
	 * out when marshalling.
	 */
	@XmlElement(required = false, name = "AUserKey")
    private String userKey;

	@XmlElement(required = false, name = "ABloqueto")
    private Long bloqueto;

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public Long getBloqueto() {
		return bloqueto;
	}

	public void setBloqueto(Long bloqueto) {
		this.bloqueto = bloqueto;
	}
}
