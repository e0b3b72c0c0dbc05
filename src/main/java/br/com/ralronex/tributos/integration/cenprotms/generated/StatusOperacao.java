/*
 * Pairs a status with its motivo for the status-operacao XML type. Both are flagged required and
 * both are plain strings, so no set of allowed status values is enforced here. JAXB binds the
 * fields directly in propOrder order.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "status-operacao", propOrder = {
    "status",
    "motivo"
})
public class StatusOperacao {

    @XmlElement(required = true)
    protected String status;
    @XmlElement(required = true)
    protected String motivo;

    public String getStatus() {
        return status;
    }

    public void setStatus(String value) {
        this.status = value;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String value) {
        this.motivo = value;
    }

}
