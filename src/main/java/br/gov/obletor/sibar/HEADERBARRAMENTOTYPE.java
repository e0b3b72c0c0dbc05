/*
 * JAXB maps each protected field to its named element, in propOrder order. The getters and setters
 * only expose the fields, so every value, the timestamp included, is kept as plain text with no
 * parsing or checks.
 */
package br.gov.obletor.sibar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Header of every message of the bus (barramento SIBAR): service version, authentication hash, service user, operation, origin system and timestamp.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HEADER_BARRAMENTO_TYPE", propOrder = {"versao", "autenticacao", "usuarioservico", "operacao", "sistemaorigem", "datahora"})
public class HEADERBARRAMENTOTYPE {

    // required = true: the schema demands VERSAO, USUARIO_SERVICO, OPERACAO and DATA_HORA in every
    // header, so set these four before marshalling.
    @XmlElement(name = "VERSAO", required = true)
    protected String versao;

    // Optional, unlike its required neighbours, so it may stay null.
    @XmlElement(name = "AUTENTICACAO")
    protected String autenticacao;

    @XmlElement(name = "USUARIO_SERVICO", required = true)
    protected String usuarioservico;

    @XmlElement(name = "OPERACAO", required = true)
    protected String operacao;

    @XmlElement(name = "SISTEMA_ORIGEM")
    protected String sistemaorigem;

    // A String, so no date format is enforced here; whoever fills the header builds the text.
    @XmlElement(name = "DATA_HORA", required = true)
    protected String datahora;

    public String getVERSAO() {
        return versao;
    }

    public void setVERSAO(String value) {
        this.versao = value;
    }

    public String getAUTENTICACAO() {
        return autenticacao;
    }

    public void setAUTENTICACAO(String value) {
        this.autenticacao = value;
    }

    public String getUSUARIOSERVICO() {
        return usuarioservico;
    }

    public void setUSUARIOSERVICO(String value) {
        this.usuarioservico = value;
    }

    public String getOPERACAO() {
        return operacao;
    }

    public void setOPERACAO(String value) {
        this.operacao = value;
    }

    public String getSISTEMAORIGEM() {
        return sistemaorigem;
    }

    public void setSISTEMAORIGEM(String value) {
        this.sistemaorigem = value;
    }

    public String getDATAHORA() {
        return datahora;
    }

    public void setDATAHORA(String value) {
        this.datahora = value;
    }
}
