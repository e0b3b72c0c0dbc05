package br.com.ralronex.tributos.dto.integracaoprotestocra;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * The return block of a CRA title query: the occurrence code, its description and date.
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class CraRetornoConsultaRetornoDTO {

    private String codigo;

    private String descricao;

    @XmlElement(name = "data_ocorrencia")
    private String dataOcorrencia;

}
