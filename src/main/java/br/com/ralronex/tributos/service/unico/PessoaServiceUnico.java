/*
 * Finds or registers people as taxpayers through the Único service, then reads the matching local
 * Pessoa by its Único id. incluirPessoa checks the local repository first, then looks for an
 * active person in Único and activates it as contribuinte. Only when neither exists does it create
 * a new person in Único from the request's contacts, addresses and RG. alterarEnderecoPessoa
 * replaces a person's addresses in Único through a JSON patch. Both flows resolve city,
 * neighbourhood and street through CidadeService, BairroService and LogradouroService, which may
 * create those records themselves.
 */
package br.com.ralronex.tributos.service.unico;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.json.update.JsonUpdateOperation;
import br.com.ralronex.core.json.update.JsonUpdatePartial;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.BairroDTO;
import br.com.ralronex.tributos.dto.CidadeDTO;
import br.com.ralronex.tributos.dto.LogradouroDTO;
import br.com.ralronex.tributos.repository.PessoaRepository;
import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.service.CidadeService;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.util.ConvertToUpperCase;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;
import br.com.ralronex.unico.client.dto.ContatoDTO;
import br.com.ralronex.unico.client.dto.PessoaContatoDTO;
import br.com.ralronex.unico.client.dto.PessoaDTO;
import br.com.ralronex.unico.client.dto.PessoaEnderecoDTO;
import br.com.ralronex.unico.client.dto.PessoaRg;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class PessoaServiceUnico extends CrudService<Pessoa, Long> implements PessoaService {
    private final PessoaRepository pessoaRepository;
    private final CidadeService cidadeService;
    private final LogradouroService logradouroService;
    private final BairroService bairroService;
    private final PessoaClientUnico pessoaClient;

    public PessoaServiceUnico(PessoaRepository pessoaRepository, CidadeService cidadeService, LogradouroService logradouroService, BairroService bairroService, PessoaClientUnico pessoaClient) {
        this.pessoaRepository = pessoaRepository;
        this.cidadeService = cidadeService;
        this.logradouroService = logradouroService;
        this.bairroService = bairroService;
        this.pessoaClient = pessoaClient;
    }

    /**
     * Considers only active records. When one CPF/CNPJ has several, the lowest id wins, and null
     * is returned when there are none.
     */
    @Override
    public Pessoa findByCnpjCpf(String cnpjCpf) {
        return pessoaRepository.findByCnpjCpfAndInativo(cnpjCpf, false).stream()
                .min(Comparator.comparing(Pessoa::getId))
                .orElse(null);
    }

    /**
     * Includes inactive records and takes the first one in repository order, with null when there
     * are none.
     */
    @Override
    public Pessoa findAllByCnpjCpf(String cnpjCpf) {
        return pessoaRepository.findByCnpjCpf(cnpjCpf).stream()
                .findFirst()
                .orElse(null);
    }

    @Override
    public Pessoa incluirPessoa(IncluirPessoaRequestDTO incluirPessoaRequestDTO) {
        return buscarOuCriaPessoa(incluirPessoaRequestDTO);
    }

    /**
     * Three stages, stopping at the first hit: an active local person, an active Único person that
     * is then activated as contribuinte, or a new Único person. In the last two cases the returned
     * Pessoa is the local record whose idUnico equals the Único id. If that record is absent,
     * EloValidationException is raised.
     */
    private Pessoa buscarOuCriaPessoa(IncluirPessoaRequestDTO incluirPessoaRequestDTO) {
        // Converts the request in place before the CPF/CNPJ is read, so the local search, the
        // remote search and the new record all see the converted values.
        ConvertToUpperCase.convert(incluirPessoaRequestDTO);

        Pessoa pessoaTributo = findByCnpjCpf(incluirPessoaRequestDTO.getCnpjCpf());

        if (Objects.nonNull(pessoaTributo)) {
            return pessoaTributo;
        }

        Optional<PessoaDTO> pessoaUnico = pessoaClient.getPessoaByCnpjCpfAndAtivo(incluirPessoaRequestDTO.getCnpjCpf());
        if (pessoaUnico.isPresent()) {
            // Activation uses the id found by the search, but the local lookup uses the id of the
            // person the activation returned.
            PessoaDTO pessoaUnicoDTO = pessoaClient.ativaContribuinte(pessoaUnico.get().getId());
            return pessoaRepository.findByIdUnico(pessoaUnicoDTO.getId())
                    .orElseThrow(() -> new EloValidationException(String.format("Não foi possível ativar o contribuinte através do Único %d",pessoaUnicoDTO.getId())));
        }

        PessoaDTO novaPessoa = incluirPessoaUnico(incluirPessoaRequestDTO);
        return pessoaRepository.findByIdUnico(novaPessoa.getId())
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível incluir o contribuinte através do Único %d",novaPessoa.getId())));
    }

    /**
     * Builds the Único payload from the request and saves it; the new person is always flagged as
     * contribuinte. The contact and address collections are read unconditionally, so the request
     * must carry non-null contatos and enderecos with non-null item lists.
     */
    private PessoaDTO incluirPessoaUnico(IncluirPessoaRequestDTO incluirPessoaRequestDTO) {
        PessoaDTO novaPessoa = new PessoaDTO();

        if (Objects.nonNull(incluirPessoaRequestDTO.getTipoPessoa())){
            novaPessoa.setTipoPessoa(incluirPessoaRequestDTO.getTipoPessoa().getValue());
        }

        novaPessoa.setCnpjCpf(incluirPessoaRequestDTO.getCnpjCpf());
        novaPessoa.setNomeFantasia(incluirPessoaRequestDTO.getNomeFantasia());
        novaPessoa.setNome(incluirPessoaRequestDTO.getNome());
        novaPessoa.setContribuinte(Boolean.TRUE);

        // Each list is set only when it has at least one item; otherwise that payload field is
        // left untouched.
        if (!incluirPessoaRequestDTO.getContatos().getItems().isEmpty()) {
            List<PessoaContatoDTO> contatos = getPessoaContatosDTO(incluirPessoaRequestDTO);
            novaPessoa.setContatos(contatos);
        }

        if (!incluirPessoaRequestDTO.getEnderecos().getItems().isEmpty()) {
            List<PessoaEnderecoDTO> enderecos = getPessoaEnderecosDTO(incluirPessoaRequestDTO);
            novaPessoa.setEnderecos(enderecos);
        }

        // RG data is sent only when an RG number is present. The issuing body and state are joined
        // by one space, so SSP and SP give SSP SP.
        if (StringUtils.isNotBlank(incluirPessoaRequestDTO.getRg())) {
            PessoaRg rg = new PessoaRg();
            rg.setOrgaoEmissor(String.format("%s %s", incluirPessoaRequestDTO.getOrgaoEmissor(),incluirPessoaRequestDTO.getEstadoEmissor()));
            rg.setDataEmissao(incluirPessoaRequestDTO.getDataEmissao());
            rg.setNumero(incluirPessoaRequestDTO.getRg());
            novaPessoa.setRg(rg);
        }

        return pessoaClient.savePessoa(novaPessoa);
    }

    private List<PessoaContatoDTO> getPessoaContatosDTO(IncluirPessoaRequestDTO incluirPessoaRequestDTO) {
        return incluirPessoaRequestDTO.getContatos().getItems().stream()
            .map(contato -> {
                PessoaContatoDTO pessoaContatoDTO = new PessoaContatoDTO();
                // Every contact is added as non-principal, so none of the request's contacts
                // becomes the main one.
                pessoaContatoDTO.setPrincipal(Boolean.FALSE);

                ContatoDTO contatoDTO = new ContatoDTO();
                contatoDTO.setEmail(contato.getEmail());
                contatoDTO.setNome(contato.getNome());
                contatoDTO.setTelefoneComercial(contato.getTelefoneComercial());
                contatoDTO.setTelefoneFax(contato.getTelefoneFax());
                contatoDTO.setTelefoneResidencial(contato.getTelefoneResidencial());
                contatoDTO.setTelefoneCelular(contato.getTelefoneCelular());
                contatoDTO.setHomePage(contato.getHomePage());

                pessoaContatoDTO.setContato(contatoDTO);
                return pessoaContatoDTO;
            })
            .collect(Collectors.toList());
    }

    /**
     * Maps each request address to an Único address whose city, neighbourhood and street carry
     * only Único ids. Resolving them may create city, neighbourhood or street records as a side
     * effect, even for an address that is later discarded.
     */
    private List<PessoaEnderecoDTO> getPessoaEnderecosDTO(IncluirPessoaRequestDTO incluirPessoaRequestDTO) {
        return incluirPessoaRequestDTO.getEnderecos().getItems().stream()
                .map(enderecoPessoaRequestDTO -> {
                    PessoaEnderecoDTO enderecoDTO = new PessoaEnderecoDTO();

                    if (StringUtils.isNotBlank(enderecoPessoaRequestDTO.getCep())) {
                        // Strips every non-digit before parsing, so 12.345-678 becomes 12345678.
                        enderecoDTO.getEndereco().setCep(Long.valueOf(enderecoPessoaRequestDTO.getCep().replaceAll("\\D+","")));
                    }

                    enderecoDTO.getEndereco().setNumero(enderecoPessoaRequestDTO.getNumero());
                    enderecoDTO.getEndereco().setComplemento(enderecoPessoaRequestDTO.getComplemento());
                    // The city is resolved first because the neighbourhood and street lookups need
                    // both its local id and its Único id. When no city is found, no city,
                    // neighbourhood or street is set on the address.
                    Optional<Cidade> cidade = cidadeService.buscaOuCriaCidade(
                            CidadeDTO.builder()
                                    .id(enderecoPessoaRequestDTO.getCodigoCidade())
                                    .descricao(enderecoPessoaRequestDTO.getCidade())
                                    .uf(enderecoPessoaRequestDTO.getUnidadeFederacao())
                                    .build()
                    );

                    if (cidade.isPresent()) {
                        br.com.ralronex.unico.client.dto.CidadeDTO cidadeUnicoDTO = new br.com.ralronex.unico.client.dto.CidadeDTO();
                        cidadeUnicoDTO.setId(cidade.get().getIdUnico());
                        enderecoDTO.getEndereco().setCidade(cidadeUnicoDTO);

                        Optional<Bairro> bairro = bairroService.buscaOuCriaBairro(
                                BairroDTO.builder()
                                        .id(enderecoPessoaRequestDTO.getCodigoBairro())
                                        .idCidade(cidade.get().getId())
                                        .descricao(enderecoPessoaRequestDTO.getBairro())
                                        .idCidadeUnico(cidade.get().getIdUnico())
                                        .build()
                        );

                        bairro.ifPresent(bairroAise -> {
                            br.com.ralronex.unico.client.dto.BairroDTO bairroUnicoDTO = new br.com.ralronex.unico.client.dto.BairroDTO();
                            bairroUnicoDTO.setId(bairroAise.getIdunico());
                            enderecoDTO.getEndereco().setBairro(bairroUnicoDTO);
                        });

                        Optional<Logradouro> logradouro = logradouroService.buscaOuCriaLogradouro(
                                LogradouroDTO.builder()
                                        .id(enderecoPessoaRequestDTO.getCodigoLogradouro())
                                        .idCidade(cidade.get().getId())
                                        .descricao(enderecoPessoaRequestDTO.getLogradouro())
                                        .idCidadeUnico(cidade.get().getIdUnico())
                                        .build()
                        );

                        logradouro.ifPresent(logradouroAise -> {
                            br.com.ralronex.unico.client.dto.LogradouroDTO logradouroDTO = new br.com.ralronex.unico.client.dto.LogradouroDTO();
                            logradouroDTO.setId(logradouroAise.getIdUnico());
                            enderecoDTO.getEndereco().setLogradouro(logradouroDTO);
                        });
                    }

                    return enderecoDTO;
                })
                .filter(endereco -> Objects.nonNull(endereco.getEndereco().getBairro())
                        && Objects.nonNull(endereco.getEndereco().getCidade())
                        && Objects.nonNull(endereco.getEndereco().getLogradouro()))
                .collect(Collectors.toList());
    }

    @Override
    public void alterarRgPessoa(Pessoa pessoa, br.com.ralronex.tributos.dto.PessoaDTO pessoaDTO) {
        /*
        * TODO: Criar metodo para atualizar via patch de update dos dados do rg
        * */
    }

    /**
     * Order matters: the Único person must exist and a valid address list must be built before the
     * person is activated, so bad input fails before any remote change. Only the first valid
     * address is sent, serialized to a JSON string and applied as a replace on /enderecos. The
     * returned Pessoa is the local record for the patched person's id.
     */
    @Override
    public Pessoa alterarEnderecoPessoa(br.com.ralronex.tributos.dto.PessoaDTO pessoaDTO) {
        ConvertToUpperCase.convert(pessoaDTO);
        PessoaDTO pessoaUnicoDTO = buscarPessoaNoUnico(pessoaDTO.getCnpjCpf());
        Long id = pessoaUnicoDTO.getId();
        List<PessoaEnderecoDTO> novosEnderecos = obterEnderecosValidos(pessoaDTO);
        ativarContribuinte(id);

        try {
            ObjectMapper mapper = new ObjectMapper();
            if (novosEnderecos.isEmpty()) {
                throw new EloValidationException("Lista de endereços está vazia");
            }
            PessoaEnderecoDTO primeiroEndereco = novosEnderecos.get(0);
            String jsonEndereco = mapper.writeValueAsString(primeiroEndereco);
            JsonUpdatePartial patchEndereco = criarPatchReplace("/enderecos", jsonEndereco);

            PessoaDTO response = pessoaClient.patchPessoa(id, List.of(patchEndereco));

            // The id from the patch response, not the searched id, selects the local record.
            return obterPessoaLocalOuErro(response.getId());

        } catch (JsonProcessingException e) {
            // A serialization failure surfaces as a validation error, with the exception text in
            // the message.
            throw new EloValidationException(String.format("Erro ao serializar endereços para JSON: %s ", e));
        }
    }

    /**
     * Only active Único people qualify; an inactive or absent person raises
     * EloValidationException.
     */
    private PessoaDTO buscarPessoaNoUnico(String cnpjCpf) {
        return pessoaClient.getPessoaByCnpjCpfAndAtivo(cnpjCpf)
                .orElseThrow(() -> new EloValidationException(
                        "Pessoa não encontrada no serviço Único para o CNPJ/CPF informado."));
    }

    /**
     * Builds a single replace operation. The value is the raw string passed in, here a JSON
     * document in text form.
     */
    private JsonUpdatePartial criarPatchReplace(String path, String value) {
        JsonUpdatePartial patch = new JsonUpdatePartial();
        patch.setOp(JsonUpdateOperation.REPLACE);
        patch.setPath(path);
        patch.setValue(value);
        return patch;
    }

    /**
     * Reuses the inclusion mapping by converting the DTO into an IncluirPessoaRequestDTO, so the
     * same filter applies. Addresses lacking a city, neighbourhood or street are dropped, and if
     * none remain, EloValidationException is raised.
     */
    private List<PessoaEnderecoDTO> obterEnderecosValidos(br.com.ralronex.tributos.dto.PessoaDTO pessoaDTO) {
        IncluirPessoaRequestDTO incluirPessoaRequest = IncluirPessoaRequestDTO.from(pessoaDTO);
        List<PessoaEnderecoDTO> enderecos = getPessoaEnderecosDTO(incluirPessoaRequest);

        if (enderecos.isEmpty()) {
            throw new EloValidationException("Não foi possível atualizar o endereço, pois não há endereços informados.");
        }
        return enderecos;
    }

    /**
     * The activated person is not returned. The call only checks that a local record exists for
     * the id Único returned, and raises EloValidationException otherwise.
     */
    private void ativarContribuinte(Long idUnico) {
        PessoaDTO pessoaAtivada = pessoaClient.ativaContribuinte(idUnico);

        pessoaRepository.findByIdUnico(pessoaAtivada.getId())
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível ativar o contribuinte através do Único %d",pessoaAtivada.getId())));
    }

    private Pessoa obterPessoaLocalOuErro(Long idUnico) {
        return pessoaRepository.findByIdUnico(idUnico)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível alterar o endereço do contribuinte através do Único %d",idUnico)));
    }

    /**
     * True when a person with this CPF/CNPJ has the given release code stored; the result comes
     * straight from the repository's exists query.
     */
    @Override
    public Boolean isCodigoAlvaraValido(String cnpj, String codigoValidador) {
        return pessoaRepository.existsByCnpjCpfAndCodigoLiberacaoSgo(cnpj, codigoValidador);
    }

    @Override
    public Optional<Pessoa> findByIdUnico(Long idUnico) {
        return pessoaRepository.findByIdUnico(idUnico);
    }
}
