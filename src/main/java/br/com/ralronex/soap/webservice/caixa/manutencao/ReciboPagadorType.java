/*
 * Holds the payer receipt block of the manutencao schema as a single required MENSAGENS element.
 * JAXB reads and writes it through the field, and the uppercase accessors are plain Java access to
 * that field.
 */
package br.com.ralronex.soap.webservice.caixa.manutencao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "recibo_pagador_Type", propOrder = {
        "mensagens"
})
public class ReciboPagadorType {

    // With FIELD access JAXB binds this field and not the getMENSAGENS/setMENSAGENS pair, so
    // renaming the accessors leaves the XML unchanged.
    @XmlElement(name = "MENSAGENS", required = true)
    protected MensagensReciboPagadorType mensagens;

    public MensagensReciboPagadorType getMENSAGENS() {
        return mensagens;
    }

    public void setMENSAGENS(MensagensReciboPagadorType value) {
        this.mensagens = value;
    }

}
