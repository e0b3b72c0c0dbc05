/*
 * Holds one code and message pair from an error answer of the Credisis service. JAXB binds it
 * through its fields, with code written before message.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One error returned by the Credisis boleto web service: its code and message.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Erro", propOrder = {"code", "message"})
public class Erro {

    // Both elements are mandatory only in the schema, so a received Erro can still carry null when
    // an element is missing.
    @XmlElement(name = "code", required = true)
    protected String code;

    @XmlElement(name = "message", required = true)
    protected String message;

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }
}
