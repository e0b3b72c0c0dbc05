/*
 * Stands in for a real negativation provider: registering and removing a negativação make no
 * external call and return only a random UUID as protocol. Each operation first refuses to run
 * when AmbienteUtils reports the environment "oxy". It then throws a forced RuntimeException for
 * odd ids when the convênio carries a parameter named NEGATIVACAO. That way, batch processing can
 * see some items fail and others succeed.
 */
package br.com.ralronex.tributos.service.integracaonegativacao.homologacao;

import br.com.ralronex.ServicoExternoAuditoriaWrapper;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.domain.negativacao.ParametroConvenioNegativacao;
import br.com.ralronex.tributos.dto.integracaonegativacao.IntegracaoNegativacaoResponseDTO;
import br.com.ralronex.tributos.enums.negativacao.EmpresaNegativacao;
import br.com.ralronex.tributos.repository.integracaonegativacao.IntegracaoNegativacaoLogRepository;
import br.com.ralronex.tributos.service.exception.integracaonegativacao.IntegracaoNegativacaoException;
import br.com.ralronex.tributos.service.integracaonegativacao.AbstractIntegracaoNegativacao;
import br.com.ralronex.tributos.service.negativacao.NegativacaoService;
import br.com.ralronex.tributos.util.AmbienteUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;

@Service
public class IntegracaoNegativacaoHomologacao extends AbstractIntegracaoNegativacao {

    /**
     * Read only by validaAmbiente, which passes it to AmbienteUtils to get the current environment
     * name.
     */
    private final ConfigurableEnvironment configurableEnvironment;

    public IntegracaoNegativacaoHomologacao(
            ObjectMapper mapper,
            ServicoExternoAuditoriaWrapper wrapper,
            NegativacaoService negativacaoService,
            IntegracaoNegativacaoLogRepository logRepository,
            PlatformTransactionManager transactionManager,
            ConfigurableEnvironment configurableEnvironment) {
        super(mapper, wrapper, negativacaoService, logRepository, transactionManager);
        this.configurableEnvironment = configurableEnvironment;
    }

    @Override
    public EmpresaNegativacao getEmpresaNegativacao() {
        return EmpresaNegativacao.HOMOLOGACAO;
    }

    @Override
    public IntegracaoNegativacaoResponseDTO registrar(Negativacao negativacao)  {
        // The environment check comes first, so in "oxy" neither a forced error nor a protocol is
        // ever produced.
        validaAmbiente();
        gerarErroParcial(negativacao);
        return createResponse();
    }

    @Override
    public IntegracaoNegativacaoResponseDTO excluirRegistro(Negativacao negativacao) {
        validaAmbiente();
        gerarErroParcial(negativacao);
        return createResponse();
    }

    // Simula falha nos ids ímpares quando o convênio possui o parâmetro NEGATIVACAO
    private void gerarErroParcial(Negativacao negativacao) {
        // Name matching ignores case. An empty parameter list gives false, so that convênio never
        // gets forced errors.
        boolean gerarErroParcial = verificaNegativacao(negativacao.getConvenioNegativacao().getParametros());

        // Only a remainder of exactly 1 fails. Id 7 gives 7 % 2 = 1 and throws, and id 8 gives 0
        // and gets a protocol. A negative odd id gives -1 in Java and also gets a protocol.
        if(gerarErroParcial && negativacao.getId() % 2 == 1) {
           throw new RuntimeException("Erro forçado para teste de lote parcial");
        }
    }

    private boolean verificaNegativacao(List<ParametroConvenioNegativacao> parametros) {
        // findFirst followed by the non-null test just asks whether any parameter matches.
        return Objects.nonNull(parametros.stream()
                .filter(p -> p.getNome().equalsIgnoreCase("NEGATIVACAO"))
                .findFirst()
                .orElse(null));
    }

    private IntegracaoNegativacaoResponseDTO createResponse() {
        IntegracaoNegativacaoResponseDTO responseDTO = new IntegracaoNegativacaoResponseDTO();
        // A new random UUID on every call, so repeating a call for the same negativação yields a
        // different protocol.
        responseDTO.setProtocolo(UUID.randomUUID().toString());
        return responseDTO;
    }

    private void validaAmbiente() {
        // The name must equal "oxy" exactly. Any other name passes, and the rejection is an
        // IntegracaoNegativacaoException tagged HOMOLOGACAO.
        if (AmbienteUtils.getAmbiente(configurableEnvironment).equals("oxy")) {
            throw new IntegracaoNegativacaoException(
                    EmpresaNegativacao.HOMOLOGACAO,
                    "Não é possível utilizar a Empresa HOMOLOGACAO para negativação em Ambiente de Produção");
        }
    }

}
