/*
 * Carries the query for one boleto through five optional string fields: idWeb, grupoParcela,
 * nossonumero, layout and formato, written in that order.
 */
package br.com.ralronex.soap.webservice.credisis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BoletoRequest", propOrder = {
        "idWeb",
        "grupoParcela",
        "nossonumero",
        "layout",
        "formato"
})
public class BoletoRequest {

    // None of the fields is required, so each one left null is simply left out of the request.
    protected String idWeb;
    protected String grupoParcela;
    protected String nossonumero;
    // layout and formato are free strings, and no value set is enforced in this class.
    protected String layout;
    protected String formato;

    public String getIdWeb() {
        return idWeb;
    }

    public void setIdWeb(String value) {
        this.idWeb = value;
    }

    public String getGrupoParcela() {
        return grupoParcela;
    }

    public void setGrupoParcela(String value) {
        this.grupoParcela = value;
    }

    public String getNossonumero() {
        return nossonumero;
    }

    public void setNossonumero(String value) {
        this.nossonumero = value;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String value) {
        this.layout = value;
    }

    public String getFormato() {
        return formato;
    }

    public void setFormato(String value) {
        this.formato = value;
    }

}
