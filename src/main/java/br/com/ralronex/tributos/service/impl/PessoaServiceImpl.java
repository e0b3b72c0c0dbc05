package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.PessoaDTO;
import br.com.ralronex.tributos.repository.PessoaRepository;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.ws.rest.AiseLoginServiceRest;
import br.com.ralronex.tributos.util.ConvertToUpperCase;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaResponseDTO;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import org.springframework.http.HttpEntity;
import org.springframework.web.client.RestTemplate;

/**
 * People kept in the tax database itself (ralronex.unico.enable=false). Reads are local; new
 * people and address changes go through the AISE web service (which writes the PESSOA tables and
 * matches the person by CPF/CNPJ), and the stored row is then read back.
 */
public class PessoaServiceImpl extends CrudService<Pessoa, Long> implements PessoaService {

    /** AISE DataSnap method that stores a TPessoaXML payload (inclusion, or update of the same CPF/CNPJ). */
    private static final String PATH_INCLUIR_PESSOA = "/datasnap/rest/tpessoas/incluir";

    private final PessoaRepository pessoaRepository;
    private final AiseLoginServiceRest aiseLoginServiceRest;
    private final RestTemplate restTemplate;
    private final TributosProperties tributosProperties;

    public PessoaServiceImpl(PessoaRepository pessoaRepository, AiseLoginServiceRest aiseLoginServiceRest,
                             RestTemplate restTemplate, TributosProperties tributosProperties) {
        this.pessoaRepository = pessoaRepository;
        this.aiseLoginServiceRest = aiseLoginServiceRest;
        this.restTemplate = restTemplate;
        this.tributosProperties = tributosProperties;
    }

    /** The active person with this CPF/CNPJ (lowest id when several); null when none. */
    @Override
    public Pessoa findByCnpjCpf(String cnpjCpf) {
        return pessoaRepository.findByCnpjCpfAndInativo(cnpjCpf, false).stream()
                .min(Comparator.comparing(Pessoa::getId))
                .orElse(null);
    }

    /** Any person with this CPF/CNPJ, inactive ones included; null when none. */
    @Override
    public Pessoa findAllByCnpjCpf(String cnpjCpf) {
        return pessoaRepository.findByCnpjCpf(cnpjCpf).stream()
                .findFirst()
                .orElse(null);
    }

    /**
     * An active local person with the CPF/CNPJ is returned as is; otherwise the person is sent to
     * AISE and the row it stored is returned.
     */
    @Override
    public Pessoa incluirPessoa(IncluirPessoaRequestDTO incluirPessoaRequestDTO) {
        ConvertToUpperCase.convert(incluirPessoaRequestDTO);
        Pessoa existente = findByCnpjCpf(incluirPessoaRequestDTO.getCnpjCpf());
        if (Objects.nonNull(existente)) {
            return existente;
        }
        return enviarParaAise(incluirPessoaRequestDTO);
    }

    /**
     * The local person rows carry no separate RG record to change: the RG travels with the person
     * sent to AISE (incluirPessoa). Nothing is changed here.
     */
    @Override
    public void alterarRgPessoa(Pessoa pessoa, PessoaDTO pessoaDto) {
        // no local RG record in this mode
    }

    /**
     * Sends the person with the new address to AISE, which updates the person of the same CPF/CNPJ,
     * and returns the stored row. At least one complete address (street, neighbourhood, city and
     * UF) is required.
     */
    @Override
    public Pessoa alterarEnderecoPessoa(PessoaDTO pessoaDTO) {
        ConvertToUpperCase.convert(pessoaDTO);
        IncluirPessoaRequestDTO request = IncluirPessoaRequestDTO.from(pessoaDTO);
        if (request.getEnderecos().getItems().isEmpty()) {
            throw new EloValidationException("Não foi possível atualizar o endereço, pois não há endereços informados.");
        }
        if (Objects.isNull(findAllByCnpjCpf(request.getCnpjCpf()))) {
            throw new EloValidationException("Pessoa não encontrada para o CNPJ/CPF informado.");
        }
        return enviarParaAise(request);
    }

    @Override
    public Boolean isCodigoAlvaraValido(String cnpjCpf, String codigoValidador) {
        return pessoaRepository.existsByCnpjCpfAndCodigoLiberacaoSgo(cnpjCpf, codigoValidador);
    }

    @Override
    public Optional<Pessoa> findByIdUnico(Long idUnico) {
        return pessoaRepository.findByIdUnico(idUnico);
    }

    private Pessoa enviarParaAise(IncluirPessoaRequestDTO request) {
        String url = tributosProperties.getAise().getWsBaseUrl() + PATH_INCLUIR_PESSOA;
        IncluirPessoaResponseDTO resposta = restTemplate.postForObject(url,
                new HttpEntity<>(request, aiseLoginServiceRest.getHttpAuthorizationHeaders()),
                IncluirPessoaResponseDTO.class);
        Long idPessoa = Optional.ofNullable(resposta).map(IncluirPessoaResponseDTO::getPessoa)
                .orElseThrow(() -> new EloValidationException(String.format(
                        "O cadastro de pessoas não retornou a pessoa do CNPJ/CPF %s.", request.getCnpjCpf())));
        return pessoaRepository.findById(idPessoa)
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Não foi possível encontrar a pessoa %d incluída para o CNPJ/CPF %s.", idPessoa, request.getCnpjCpf())));
    }
}
