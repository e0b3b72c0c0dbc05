/*
 * Applies the VALIDACOMUNICADOVALIDADE general parameter of the tributário module to comunicado
 * generation. When the parameter is missing, has no value, or holds the NAO value, every public
 * method returns and does nothing. When the parameter is active, the batch check asks the
 * repository, per job type, whether comunicados with expired validity exist for the identified
 * source; if they do, it adds VALIDACOMUNICADODUPLICADO=S to the job parameters. The manual path
 * checks by filter string, and a separate method adds the same flag. The parameter is read again
 * on every call.
 */
package br.com.ralronex.tributos.service.comunicado;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.BooleanSimNao;
import br.com.ralronex.tributos.dto.ComunicadoServiceDTO;
import br.com.ralronex.tributos.repository.ValidacaoComunicadoRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ValidacaoComunicadoService {

    private final ParametroGeralService parametroGeralService;
    private final ValidacaoComunicadoRepository validacaoComunicadoRepository;

    /**
     * Throws 412 only when the repository answers FALSE. A null answer passes. The flag is added
     * only after the check has passed.
     */
    public void validaParametroComunicadoDuplicado(JobParametersBuilder jobParametersBuilder, ComunicadoServiceDTO comunicadoServiceDTO) {
        if (Objects.isNull(getParametroValidaComunicadoValidade())) {
            return;
        }

        if (Boolean.FALSE.equals(existsComDataValidadeVencida(comunicadoServiceDTO))) {
            throw new RestException(HttpStatus.PRECONDITION_FAILED,
                "Para o filtro informado não foram encontrados comunicados a serem gerados.");
        }

        jobParametersBuilder.addString("VALIDACOMUNICADODUPLICADO","S");
    }

    /**
     * filters is the " AND ..." clause string built by the manual service. This method adds no job
     * parameter; addJobParameterValidaComunicadoManualDuplicado does that.
     */
    public void validaParametroComunicadoManualDuplicado(String filters) {
        if (Objects.isNull(getParametroValidaComunicadoValidade())) {
            return;
        }

        if (Boolean.FALSE.equals(validacaoComunicadoRepository.existsComDataValidadeVencidasPorCadastro(filters))) {
            throw new RestException(HttpStatus.PRECONDITION_FAILED,
                "Para o filtro informado não foram encontrados comunicados a serem gerados.");
        }
    }

    public void addJobParameterValidaComunicadoManualDuplicado(JobParametersBuilder jobParametersBuilder) {
        if (Objects.isNull(getParametroValidaComunicadoValidade())) {
            return;
        }

        jobParametersBuilder.addString("VALIDACOMUNICADODUPLICADO","S");
    }

    /**
     * Returns null to mean "inactive". Any value other than NAO counts as active.
     */
    private ParametroGeral getParametroValidaComunicadoValidade() {
        ParametroGeral parametro = parametroGeralService.findByParametroAndModulo(ParametroGeralEnum.VALIDACOMUNICADOVALIDADE,
            ModuloEnum.MODULO_TRIBUTARIO.getValue());

        if ( Objects.isNull(parametro) || Objects.isNull(parametro.getValor()) ||
            BooleanSimNao.NAO.getValue().equals(parametro.getValor())) {
            return null;
        }

        return parametro;
    }

    private Boolean existsComDataValidadeVencida(ComunicadoServiceDTO comunicadoServiceDTO) {
        switch (comunicadoServiceDTO.getJobType()) {
            case COMUNICADO_DEBITO:
                // Each identifier value goes through String.valueOf and then Long.parseLong, so
                // either numbers or numeric strings are accepted. A missing key becomes "null" and
                // throws NumberFormatException.
                return validacaoComunicadoRepository.existsComDataValidadeVencidaDebito(Long.parseLong(String.valueOf(comunicadoServiceDTO
                    .getIdentificador().get("id"))));

            case COMUNICADO_LIVRO_DIVIDA_ATIVA:
                // The livro case needs three keys in the identificador map: entidade, exercicio
                // and livro.
                return validacaoComunicadoRepository.existsComDataValidadeVencidaLivroDA(Long.parseLong(String.valueOf(comunicadoServiceDTO
                    .getIdentificador().get("entidade"))), Long.parseLong(String.valueOf(comunicadoServiceDTO.getIdentificador().get("exercicio"))),
                    Long.parseLong(String.valueOf(comunicadoServiceDTO.getIdentificador().get("livro"))));

            case COMUNICADO_GERACAO_CDA:
                return validacaoComunicadoRepository.existsComDataValidadeVencidaGeracaoCda(Long.parseLong(String.valueOf(comunicadoServiceDTO
                    .getIdentificador().get("idLoteSimulacao"))));

            case COMUNICADO_SIMULACAO_CALCULO:
                return validacaoComunicadoRepository.existsComDataValidadeVencidaSimulacaoCalculo(Long.parseLong(String.valueOf(comunicadoServiceDTO
                    .getIdentificador().get("idCalculo"))));

            // If the parameter is active and the job type has no case here, the batch check always
            // fails with 412.
            default:
                return Boolean.FALSE;
        }
    }
}
