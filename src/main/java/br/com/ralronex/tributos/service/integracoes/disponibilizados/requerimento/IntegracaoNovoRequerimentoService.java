/*
 * Creates a fee request (requerimento) from an external integration call and returns it with a URL
 * for printing its bank slip, and also looks up the slip status of an existing request. The
 * request type is resolved first, then a registration, then the request is built, generated,
 * reloaded and turned into a response carrying the print URL. The type comes from the call or from
 * a default general parameter. The registration is either an existing one identified by the caller
 * or a walk-in registration created from the person, contact and address fields of the call. Any
 * failure during creation reaches the caller as a RestException.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.requerimento;

import br.com.ralronex.core.enumerable.common.EnderecoTipo;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoRequerimento;
import br.com.ralronex.tributos.domain.TipoRequerimentoItem;
import br.com.ralronex.tributos.domain.requerimento.Requerimento;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.NovoRequerimentoRequest;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.NovoRequerimentoResponse;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos.ConsultaStatusRequerimentoResponse;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos.IntegracaoNovoRequerimentoResponse;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos.SimpleCadastroGeralDTO;
import br.com.ralronex.tributos.dto.requerimento.RequerimentoDTO;
import br.com.ralronex.tributos.dto.requerimento.RequerimentoItemDTO;
import br.com.ralronex.tributos.repository.requerimento.RequerimentoRepository;
import br.com.ralronex.tributos.service.CadastroAvulsoService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.TipoRequerimentoService;
import br.com.ralronex.tributos.service.requerimento.RequerimentoService;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.ContatoPessoaRequestDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.ContatoPessoaTransportDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.EnderecoPessoaRequestDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.EnderecoPessoaTransportDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaAndCadastroAvulsoResponseDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class IntegracaoNovoRequerimentoService {

    /**
     * Lombok turns these fields into private final ones and generates a constructor that takes all
     * of them, so every dependency is supplied when the class is built.
     */
    TipoRequerimentoService tipoRequerimentoService;
    RequerimentoRepository requerimentoRepository;
    CadastroAvulsoService cadastroAvulsoService;
    ParametroGeralService parametroGeralService;
    CadastroGeralService cadastroGeralService;
    RequerimentoService requerimentoService;
    AisePdfService aisePdfService;
    ContextService contextService;

    /**
     * Passes the request id and year straight to the repository query and returns its Optional
     * unchanged, so the caller decides how an empty result is reported.
     */
    public Optional<ConsultaStatusRequerimentoResponse> consultarBoleto(final Long requerimentoId,
                                                                        final Long anoRequerimento) {

        return requerimentoRepository.consultaSituacaoBoleto(requerimentoId, anoRequerimento);
    }

    /**
     * A RestException is rebuilt with its own status and message, and any other exception becomes
     * 400 BAD_REQUEST with its message. The new exception is built without the original as its
     * cause, so the stack trace survives only in the log line.
     */
    public NovoRequerimentoResponse novoRequerimento(final NovoRequerimentoRequest request) {
        try {
            return doNovoRequerimento(request);
        } catch (RestException e) {
            log.error("Ocorreu complicação ao gerar débito da taxa por meio de requerimento integrado", e);
            throw new RestException(e.getStatus(), e.getMessage());
        } catch (Exception e) {
            log.error("Ocorreu complicação ao gerar débito da taxa por meio de requerimento integrado", e);
            throw new RestException(HttpStatus.BAD_REQUEST, e.getMessage());
        }

    }

    /**
     * The type is resolved before the registration, so an unknown or unconfigured type fails
     * before a walk-in registration and person are created.
     */
    private NovoRequerimentoResponse doNovoRequerimento(final NovoRequerimentoRequest request) {
        //Verifico se existe o tipo de requerimento informado
        final var tipoRequerimento = findTipoRequerimento(request.getTipoRequerimento());

        //Verifico se o cadastro existe. Caso não tenha enviado o cadastro, cria um cadastro avulso
        final var cadastro = findCadastro(request);

        //Crio o requerimento
        final var requerimento = doRequerimento(request, tipoRequerimento, cadastro);

        //Retorna a URL de impressão do boleto
        final var bloqueto = requerimento.getBoleto();

        // The slip number, slip year and due date are all read from the slip attached to the
        // reloaded request.
        final var urlImpressao = geraUrlImpressao(bloqueto, requerimento);

        return IntegracaoNovoRequerimentoResponse.with(requerimento)
                .andUrlImpressao(urlImpressao);
    }

    private SimpleCadastroGeralDTO findCadastro(final NovoRequerimentoRequest request) {
        // Both the registration type and the registration number must be present to use an
        // existing registration. If only one of them is sent, a new walk-in registration is
        // created from the person fields instead.
        return ObjectUtils.allNotNull(request.getTipoCadastro(), request.getCadastroGeral())
                ? findCadastroIndicado(request.getTipoCadastro(), request.getCadastroGeral())
                : findCadastroAvulso(request);
    }

    private SimpleCadastroGeralDTO findCadastroIndicado(final Long tipoCadastro, final Long cadastroGeral) {
        final var tipoCadastroEnum = TipoCadastro.fromValue(tipoCadastro);
        // The result keeps the type value of the found entity, echoes the number from the call and
        // takes the person id from the entity. When nothing matches, the call fails with 404
        // naming the type description and the number.
        return cadastroGeralService.findByTipoCadastroAndCadastroGeral(tipoCadastroEnum,
                        cadastroGeral)
                .map(cadastro -> SimpleCadastroGeralDTO.builder()
                        .tipoCadastro(cadastro.getTipoCadastro().getValue())
                        .cadastroGeral(cadastroGeral)
                        .pessoa(cadastro.getPessoa().getId())
                        .build())
                .orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND,
                        String.format("Não encontrado cadastro %s número %s",
                                tipoCadastroEnum.getDescricao(), cadastroGeral)));
    }

    /**
     * Always creates a new person and walk-in registration, then copies its type, number and
     * person into the same DTO shape the existing-registration path returns, so doRequerimento
     * does not depend on which path was taken.
     */
    private SimpleCadastroGeralDTO findCadastroAvulso(final NovoRequerimentoRequest request) {
        final var pessoaRequest = mountIncluirPessoaRequestDTO(request);

        final var cadastroResponse = incluirPessoaEGerarCadastroAvulso(pessoaRequest);
        return SimpleCadastroGeralDTO.builder()
                .tipoCadastro(cadastroResponse.getTipoCadastro())
                .cadastroGeral(cadastroResponse.getCadastroGeral())
                .pessoa(cadastroResponse.getPessoa())
                .build();
    }

    private String geraUrlImpressao(final Bloqueto bloqueto, final Requerimento requerimento) {
        // When the request service picks a report for this request, the slip is fetched with that
        // report's id and type. Otherwise a generic fetch by slip number and year is used. Both
        // paths pass the slip's due date.
        return requerimentoService.determinarRelatorioParaImpressao(requerimento)
                .map(idRelatorio -> aisePdfService.fetchBoletoRequerimento(bloqueto.getBloqueto(),
                        bloqueto.getExercicioBloqueto(),
                        Long.valueOf(idRelatorio.getRelatorio().longValue()),
                        idRelatorio.getTipoRelatorio().getTipo(),
                        bloqueto.getDataVencimento()))
                .orElseGet(() -> aisePdfService.fetchBloquetoByExercicio(bloqueto.getBloqueto(),
                        bloqueto.getExercicioBloqueto(),
                        bloqueto.getDataVencimento()));
    }

    private IncluirPessoaAndCadastroAvulsoResponseDTO incluirPessoaEGerarCadastroAvulso(final IncluirPessoaRequestDTO pessoaRequest) {
        return cadastroAvulsoService.incluirCadastroAvulsoEPessoa(pessoaRequest);
    }

    /**
     * The request is generated from the DTO, and the id returned by gerar is used to load it
     * again. doNovoRequerimento reads the slip from that loaded request.
     */
    private Requerimento doRequerimento(final NovoRequerimentoRequest request, final TipoRequerimento tipoRequerimento, final SimpleCadastroGeralDTO cadastro) {
        final var requerimentoDTO = mountRequerimento(tipoRequerimento,
                cadastro,
                request.getObservacoes());
        // The items come only from the request type's configuration; the integration call cannot
        // choose items.
        requerimentoDTO.setItens(mapToRequerimentoItemDTO(tipoRequerimento.getItens()));
        final var requerimentoId = requerimentoService.gerar(requerimentoDTO);
        return requerimentoService.findOne(requerimentoId);
    }

    private RequerimentoDTO mountRequerimento(final TipoRequerimento tipoRequerimento, final SimpleCadastroGeralDTO cadastro, final List<String> observacaoRequest) {
        // This fixed note is added before the caller's observations, so it is always the first
        // observation.
        final var observacao = "Requerimento solicitado por meio de integração";
        final var requerimento = new RequerimentoDTO();
        // The current date is read once, so the launch date and the base for the due date are the
        // same day.
        final var currentDate = contextService.getDataAtual();
        requerimento.setEntidade(contextService.getEntidadePrincipal());
        requerimento.setExercicio(contextService.getExercicioAtual());
        requerimento.setTipoCadastro(cadastro.getTipoCadastro());
        requerimento.setCadastroGeral(cadastro.getCadastroGeral());
        requerimento.setDataLancamento(currentDate);
        // The due date is computed by the type service from the request type and today's date.
        requerimento.setDataVencimento(generateDate(tipoRequerimento, currentDate));
        requerimento.setTipoRequerimento(tipoRequerimento.getId());
        requerimento.setRequerente(cadastro.getPessoa());
        requerimento.getObservacoes().add(observacao);
        requerimento.getObservacoes().addAll(observacaoRequest);
        return requerimento;
    }

    private List<RequerimentoItemDTO> mapToRequerimentoItemDTO(final List<TipoRequerimentoItem> itens) {
        return itens.stream().map(item -> {
            var dto = RequerimentoItemDTO.from(item);
            // Boolean.TRUE.equals treats a null flag as false. Only fixed-quantity items get the
            // quantity configured on the type; the others keep whatever RequerimentoItemDTO.from
            // set.
            if (Boolean.TRUE.equals(item.getQuantidadeFixa())) {
                dto.setQuantidade(item.getQuantidade());
            }
            return dto;
        }).toList();
    }

    private LocalDate generateDate(final TipoRequerimento tipoRequerimento, final LocalDate dataBase) {
        return tipoRequerimentoService.generateDate(tipoRequerimento, dataBase);
    }

    private IncluirPessoaRequestDTO mountIncluirPessoaRequestDTO(final NovoRequerimentoRequest request) {
        IncluirPessoaRequestDTO pessoa = mountPessoa(request);
        ContatoPessoaTransportDTO contatoTransport = mountContatos(request);
        EnderecoPessoaTransportDTO enderecoTransport = mountEndereco(request);
        pessoa.setContatos(contatoTransport);
        pessoa.setEnderecos(enderecoTransport);
        return pessoa;
    }

    private IncluirPessoaRequestDTO mountPessoa(final NovoRequerimentoRequest request) {
        IncluirPessoaRequestDTO pessoa = new IncluirPessoaRequestDTO();
        // Only the length decides the person type. An 11-character document, such as an 11-digit
        // CPF, gives a natural person. Any other length, such as a 14-digit CNPJ, gives a legal
        // entity.
        pessoa.setTipoPessoa(request.getCnpjCpf().length() == 11 ? TipoPessoa.FISICA : TipoPessoa.JURIDICA);
        pessoa.setNome(request.getNome());
        // The single name in the call is used both as the legal name and as the trade name.
        pessoa.setNomeFantasia(request.getNome());
        pessoa.setCnpjCpf(request.getCnpjCpf());
        return pessoa;
    }

    private EnderecoPessoaTransportDTO mountEndereco(final NovoRequerimentoRequest request) {
        EnderecoPessoaRequestDTO endereco = new EnderecoPessoaRequestDTO();
        // The address is always recorded as residential, whatever kind of place the call
        // describes.
        endereco.setTipoEndereco(EnderecoTipo.RESIDENCIAL);
        endereco.setTipoLogradouro(request.getTipoLogradouro());
        endereco.setLogradouro(request.getLogradouro());
        endereco.setBairro(request.getBairro());
        endereco.setNumero(request.getNumero());
        endereco.setComplemento(request.getComplemento());
        endereco.setCidade(request.getCidade());
        endereco.setUnidadeFederacao(request.getUf());
        endereco.setCep(request.getCep());
        EnderecoPessoaTransportDTO enderecoTransport = new EnderecoPessoaTransportDTO();

        // The list holds exactly one address and is immutable, so code receiving it cannot add to
        // it.
        enderecoTransport.setItems(Collections.singletonList(endereco));
        return enderecoTransport;
    }

    private ContatoPessoaTransportDTO mountContatos(final NovoRequerimentoRequest request) {
        ContatoPessoaRequestDTO contato = new ContatoPessoaRequestDTO();
        // The contact reuses the person's name because the call carries no separate contact name.
        contato.setNome(request.getNome());
        contato.setEmail(request.getEmail());
        contato.setTelefoneCelular(request.getCelular());
        ContatoPessoaTransportDTO transport = new ContatoPessoaTransportDTO();

        transport.setItems(Collections.singletonList(contato));
        return transport;
    }

    private TipoRequerimento findTipoRequerimento(final String tipoRequerimentoIdEscolhido) {
        // An id sent in the call always wins. When it is null, the default type stored in the
        // general parameters of the tax module is used, and a null parameter value fails with 400.
        final var tipoRequerimentoId = Optional.ofNullable(tipoRequerimentoIdEscolhido)
                .orElseGet(() -> Optional.ofNullable(parametroGeralService.findByParametroAndModulo(
                                ParametroGeralEnum.TIPO_REQUERIMENTO_PADRAO_INTEGRACAO,
                                ModuloEnum.MODULO_TRIBUTARIO.getValue()).getValor())
                        .orElseThrow(() -> new RestException(HttpStatus.BAD_REQUEST,
                                "Não existe Tipo Requerimento padronizado. Por favor, verifique o parâmetro.")));
        // A value that is not numeric makes Long.valueOf throw NumberFormatException, which
        // novoRequerimento turns into 400 with that exception's message. An unknown id also fails
        // with 400, unlike the 404 returned for a missing registration.
        return tipoRequerimentoService.findById(Long.valueOf(tipoRequerimentoId))
                .orElseThrow(() -> new RestException(HttpStatus.BAD_REQUEST,
                        "Tipo requerimento não encontrado. Por favor, contate a entidade integrada! Tipo requerimento: " + tipoRequerimentoId));
    }
}
