/*
 * Wraps the arquivo list of the ConsultarArquivoResponse XML type; JAXB fills the field directly
 * when reading, and getArquivo returns an empty list rather than null when no arquivo element was
 * present.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConsultarArquivoResponse", propOrder = {
    "arquivo"
})
public class ConsultarArquivoResponse {

    protected List<ConsultarArquivoResponseData> arquivo;

    public List<ConsultarArquivoResponseData> getArquivo() {
        if (arquivo == null) {
            arquivo = new ArrayList<>();
        }
        return this.arquivo;
    }

}
