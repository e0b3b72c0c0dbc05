/*
 * Carries a codigo, a success flag and a mensagem for the statusResponse XML type, with JAXB
 * binding the fields directly in propOrder order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "statusResponse", propOrder = {
    "codigo",
    "status",
    "mensagem"
})
public class StatusResponse {

    protected String codigo;
    // Primitive boolean, so an absent element unmarshals as false and cannot be told apart from an
    // explicit false.
    protected boolean status;
    protected String mensagem;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String value) {
        this.codigo = value;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean value) {
        this.status = value;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String value) {
        this.mensagem = value;
    }

}
