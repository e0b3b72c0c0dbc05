package br.com.ralronex.soap.webservice.caixa.manutencao;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Messages printed on the payer's receipt (recibo do pagador) of a boleto.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mensagens_recibo_pagador_Type", propOrder = {"mensagem"})
public class MensagensReciboPagadorType {

    @XmlElement(name = "MENSAGEM")
    protected List<String> mensagem;

    /**
     * The live list: add to it to send more MENSAGEM elements.
     */
    public List<String> getMENSAGEM() {
        if (mensagem == null) {
            mensagem = new ArrayList<>();
        }
        return this.mensagem;
    }
}
