package br.com.ralronex.tributos.util.cenprot;

import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.integration.cenprotms.generated.DividaEnviar;
import br.com.ralronex.tributos.integration.cenprotms.generated.EnviarTituloRequestData;

import java.time.LocalDate;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Mapper para converter entidades de domínio
 * para o formato esperado pelo webservice CENPROT
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class CenprotMSTituloMapper {

    private final CenprotMSDividaMapper dividaMapper;

    /**
     * Converte um Protesto em EnviarTituloRequestData para envio ao webservice
     *
     * @param protesto Entidade principal de protesto
     * @return EnviarTituloRequestData preenchido
     */
    public EnviarTituloRequestData toEnviarTituloRequest(Protesto protesto) {
        // Passes null for the lists; how null is handled is left to CDA generation.
        return toEnviarTituloRequest(protesto, null);
    }

    /**
     * Converte um Protesto em EnviarTituloRequestData para envio ao webservice.
     *
     * @param protesto Entidade principal de protesto
     * @param listas listas necessárias para calcular a CDA
     * @return EnviarTituloRequestData preenchido
     */
    public EnviarTituloRequestData toEnviarTituloRequest(Protesto protesto, ListasNecessariasCalculaAcrescimoDTO listas) {
        Documento documento = protesto.getDocumento();

        // The dívida, CDA PDF included, is built before the debtors are validated. A debtor with
        // missing data therefore fails only after the CDA has been generated. Charges are
        // calculated as of today in the JVM's default time zone.
        DividaEnviar dividaEnviar = dividaMapper.toDividaEnviar(protesto, LocalDate.now(), listas);
        EnviarTituloRequestData request = new EnviarTituloRequestData();
        request.setAlteracao("N");

        // The principal debtor is listed first.
        request.getDevedor().addAll(CenprotMSDevedorMapper.toDevedorEnviarList(documento));
        request.setDivida(dividaEnviar);

        return request;
    }

}
