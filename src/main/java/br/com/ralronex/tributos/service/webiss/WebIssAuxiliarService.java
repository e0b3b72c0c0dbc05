/*
 * Finds the tax registry (cadastro) behind a CNPJ/CPF for WebIss processing. It also returns the
 * configured bank account for a bank and agency pair. The GERA_CADASTRO_AVULSO_WEBISS parameter
 * decides whether a missing person or registry is generated or reported as a WebIssException.
 */
package br.com.ralronex.tributos.service.webiss;

import static br.com.ralronex.tributos.domain.ParametroGeralEnum.GERA_CADASTRO_AVULSO_WEBISS;
import static java.lang.Boolean.FALSE;
import static java.util.Objects.isNull;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.webiss.WebIssContaBancaria;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.repository.webiss.WebIssContaBancariaRepository;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.exception.WebIssException;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Slf4j
public class WebIssAuxiliarService {

    private final PessoaService pessoaService;
    private final CadastroGeralService cadastroGeralService;
    private final WebIssContaBancariaRepository webIssContaBancariaRepository;
    private final GerarPessoaWebIssService gerarPessoaWebIssService;
    private final GerarCadastroAvulsoWebIssService gerarCadastroAvulsoWebIssService;
    private final ParametroGeralService parametroGeralService;

    /**
     * Looks first for an active MOBILIARIO registry, then for any AVULSO one. If neither exists
     * and the parameter is true, it generates an avulso registry. Otherwise it throws
     * CADASTRO_NAO_ENCONTRADO. The parameter is read once and drives both the person and the
     * registry decisions.
     */
    public CadastroGeralResumidoDTO findCadastroByCnpj(String cnpjCpf) {
        log.debug("Iniciando busca de cadastro para CNPJ/CPF: {}", cnpjCpf);
        Boolean geraCadastroAvulso = parametroGeralService.getParamValueAsBoolean(GERA_CADASTRO_AVULSO_WEBISS);
        Pessoa pessoa = pessoaService.findByCnpjCpf(cnpjCpf);

        // When no person exists and the parameter is false or null, PESSOA_NAO_ENCONTRADA is
        // thrown before any registry is searched.
        pessoa = Optional.ofNullable(pessoa)
                .orElseGet(() -> {
                    if (Boolean.TRUE.equals(geraCadastroAvulso)) {
                        return gerarPessoaWebIssService.incluirPessoa(cnpjCpf);
                    } else {
                        throw new WebIssException(ExceptionWebIssEnum.PESSOA_NAO_ENCONTRADA);
                    }
                });
        List<CadastroGeral> cadastroGeralList = cadastroGeralService.findByPessoaCnpjCpf(cnpjCpf);
        // The cast requires every MOBILIARIO registry to be a CadastroMobiliario. findFirst keeps
        // the first active one in list order.
        Optional<CadastroGeral> cadastroGeral = cadastroGeralList.stream()
                .filter(c -> c.getTipoCadastro().equals(TipoCadastro.MOBILIARIO))
                .filter(cadastro -> isCadastroMobiliarioWithSituacaoAtiva((CadastroMobiliario) cadastro))
                .findFirst();
        if (cadastroGeral.isEmpty()) {
            cadastroGeral = cadastroGeralList.stream()
                    .filter(c -> c.getTipoCadastro().equals(TipoCadastro.AVULSO))
                    .findFirst();
        }

        if (cadastroGeral.isEmpty()) {
            log.debug("Nenhum cadastro MOBILIARIO OU AVULSO para CNPJ/CPF: {}", cnpjCpf);
            if (Boolean.TRUE.equals(geraCadastroAvulso)) {
                // Uses the id of the person found or just generated. A null result from the
                // generator leaves the Optional empty, so the check below throws.
                cadastroGeral = gerarCadastroAvulso(pessoa.getId());
            }
        }

        if (cadastroGeral.isEmpty()) {
            throw new WebIssException(ExceptionWebIssEnum.CADASTRO_NAO_ENCONTRADO);
        }

        CadastroGeral cadastro = cadastroGeral.get();
        log.debug("Cadastro encontrado com sucesso para CNPJ/CPF: {}", cnpjCpf);
        return CadastroGeralResumidoDTO.from(cadastro);
    }

    /**
     * Counts a registry as active only when the encerramento flag of its current situation type is
     * exactly FALSE, so a null flag means not active. The current situation must not be null.
     */
    public boolean isCadastroMobiliarioWithSituacaoAtiva(CadastroMobiliario cadastroMobiliario) {
        return FALSE.equals(cadastroMobiliario.getSituacaoAtual().getTipoSituacaoMobiliario().getEncerramento());
    }

    /**
     * Throws BANCO_NAO_CONFIGURADO instead of returning null, so callers can use the result
     * directly. The 334 and 338 processors catch this per record.
     */
    public WebIssContaBancaria getContaBancaria(String codigoBanco, String codigoAgencia) {
        WebIssContaBancaria webIssContaBancaria = webIssContaBancariaRepository.findByCodigoBancoAndCodigoAgencia(codigoBanco, codigoAgencia);
        if (isNull(webIssContaBancaria)) {
            log.error("Banco não configurado para o banco [{}] e agencia [{}]", codigoBanco, codigoAgencia);
            throw new WebIssException(ExceptionWebIssEnum.BANCO_NAO_CONFIGURADO);
        }
        return webIssContaBancaria;
    }

    /**
     * Reloads the person by id and wraps a possibly null generated registry in an Optional.
     */
    private Optional<CadastroGeral> gerarCadastroAvulso(Long id) {
        Pessoa pessoaToGerarCadastro = pessoaService.findOne(id);
        return Optional.ofNullable(gerarCadastroAvulsoWebIssService.gerarCadastroAvulso(pessoaToGerarCadastro));
    }


}
