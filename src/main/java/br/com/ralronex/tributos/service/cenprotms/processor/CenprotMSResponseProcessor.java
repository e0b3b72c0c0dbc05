/*
 * Contract for turning a typed CENPROTMS response into a result for one protest; getTipo names the
 * operation used to select the processor.
 */
package br.com.ralronex.tributos.service.cenprotms.processor;

import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.cenprot.CenprotMSRetornoDTO;
import br.com.ralronex.tributos.enums.cenprot.ProcessorType;

public interface CenprotMSResponseProcessor<T> {
    CenprotMSRetornoDTO processar(Protesto protesto, T response);
    ProcessorType getTipo();
}
