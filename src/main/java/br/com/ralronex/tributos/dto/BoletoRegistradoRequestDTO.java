package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Everything a bank integration needs to register one boleto: the boleto, the bank's CNAB240 parameters, the
 * general parameters of its barcode type, the boleto model and the issuing entity.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BoletoRegistradoRequestDTO {

    private Bloqueto boleto;

    private ParametroCNAB240 parametrosCNAB240;

    private Map<String, String> parametrosGerais;

    private ModeloBoleto modeloBoleto;

    private String cnpjEntidade;

    private String nomeEntidade;

    /**
     * Id of the batch step that registers the boleto; null outside the batch.
     */
    private Long stepExecutionId;

}
