/*
 * Answers an external integration's queries over municipal tax registrations: it finds
 * registrations by CPF/CNPJ, lists the debts recorded in webhook control rows, reports a boleto's
 * payment situation, and creates a standalone registration together with its person. Each paged
 * query loads one page first. It then batch-fetches the related rows for that page (fiscal
 * regimes, latest social contracts, latest sanitary permits, debts, payments) into maps keyed by
 * id or by a composite key. The page's map step joins those maps in memory, so there is no query
 * per row. Bad input raises EloValidationException, and a missing record raises
 * RestException.notFound.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.branef;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.utils.CpfCnpjUtils;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoBoleto;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.integracaobranef.BranefWebhookControle;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocial;
import br.com.ralronex.tributos.domain.mobiliario.RegimeFiscalPeriodo;
import br.com.ralronex.tributos.dto.integracaobranef.AlvaraLicencaSanitariaBranefDTO;
import br.com.ralronex.tributos.dto.integracaobranef.CadastroAvulsoBranefResponseDTO;
import br.com.ralronex.tributos.dto.integracaobranef.CadastroGeralBranefDTO;
import br.com.ralronex.tributos.dto.integracaobranef.DebitoBranefDTO;
import br.com.ralronex.tributos.dto.integracaobranef.IncluirCadastroAvulsoBranefRequestDTO;
import br.com.ralronex.tributos.dto.integracaobranef.PagamentoDebitoAgregadoBranefDTO;
import br.com.ralronex.tributos.dto.integracaobranef.PessoaContratoSocialBranefDTO;
import br.com.ralronex.tributos.dto.integracaobranef.RegimeFiscalBranefDTO;
import br.com.ralronex.tributos.dto.integracaobranef.SituacaoBoletoBranefDTO;
import br.com.ralronex.tributos.repository.ContratoSocialRepository;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.repository.PagamentoBoletoRepository;
import br.com.ralronex.tributos.repository.PagamentoDebitoRepository;
import br.com.ralronex.tributos.repository.integracaobranef.BranefWebhookControleRepository;
import br.com.ralronex.tributos.service.CadastroAvulsoService;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.service.RegimeFiscalPeriodoService;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaAndCadastroAvulsoResponseDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Lombok generates a constructor over all final fields, and Spring uses it to inject every
 * dependency.
 */
@AllArgsConstructor
@Service
public class IntegracaoBranefService {

    private final CadastroGeralService cadastroGeralService;
    private final RegimeFiscalPeriodoService regimeFiscalPeriodoService;
    private final CadastroAvulsoService cadastroAvulsoService;
    private final ContratoSocialRepository contratoSocialRepository;
    private final DocumentoRepository documentoRepository;
    private final BranefWebhookControleRepository branefWebhookControleRepository;
    private final PagamentoBoletoRepository pagamentoBoletoRepository;
    private final PagamentoDebitoRepository pagamentoDebitoRepository;
    private final DividaService dividaService;

    /**
     * The search string is built before any query runs, so an invalid CPF/CNPJ fails without
     * touching the database. The three lookup maps cover only the current page's content, and
     * toDTO attaches whatever each map holds for a row.
     */
    public Page<CadastroGeralBranefDTO> findCadastros(String cpfCnpj, Pageable pageable) {
        Page<CadastroGeral> cadastros = cadastroGeralService.findByRsql(buildSearch(cpfCnpj), pageable);
        Map<Long, RegimeFiscalPeriodo> regimesFiscais = buscarRegimesFiscais(cadastros.getContent());
        Map<Long, ContratoSocial> ultimosContratosSociais = buscarUltimosContratosSociais(cadastros.getContent());
        Map<Long, Documento> ultimosAlvarasLicencaSanitaria = buscarUltimosAlvarasLicencaSanitaria(
                cadastros.getContent());
        return cadastros
                .map(cadastroGeral -> toDTO(cadastroGeral, regimesFiscais, ultimosContratosSociais,
                        ultimosAlvarasLicencaSanitaria));
    }

    /**
     * Only mobiliário registrations with a non-null ISS number contribute a key. The returned map
     * is keyed by that ISS number, which is why toDTO looks it up with getCadastroGeralISS rather
     * than the registration id.
     */
    private Map<Long, RegimeFiscalPeriodo> buscarRegimesFiscais(List<CadastroGeral> cadastros) {
        List<Long> cadastroGeralISSList = cadastros.stream()
                .filter(CadastroMobiliario.class::isInstance)
                .map(CadastroMobiliario.class::cast)
                .map(CadastroMobiliario::getCadastroGeralISS)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        return regimeFiscalPeriodoService.findRegimesFiscaisAtuais(cadastroGeralISSList);
    }

    /**
     * toMap has no merge function here, so it throws IllegalStateException if the repository
     * returns two contracts for the same registration. This relies on the repository returning at
     * most one contract per mobiliário id.
     */
    private Map<Long, ContratoSocial> buscarUltimosContratosSociais(List<CadastroGeral> cadastros) {
        List<Long> cadastroMobiliarioIds = cadastros.stream()
                .filter(CadastroMobiliario.class::isInstance)
                .map(CadastroMobiliario.class::cast)
                .map(CadastroGeral::getId)
                .distinct()
                .collect(Collectors.toList());
        return contratoSocialRepository.findUltimosContratosSociais(cadastroMobiliarioIds).stream()
                .collect(Collectors.toMap(cs -> cs.getCadastroMobiliario().getId(), Function.identity()));
    }

    /**
     * Permits are searched for every registration type, not only mobiliário. When two valid
     * permits come back for the same registration, the merge keeps the one with the larger
     * document number; for example, documents 15 and 22 keep 22.
     */
    private Map<Long, Documento> buscarUltimosAlvarasLicencaSanitaria(List<CadastroGeral> cadastros) {
        List<Long> cadastroGeralIds = cadastros.stream()
                .map(CadastroGeral::getId)
                .distinct()
                .collect(Collectors.toList());
        return documentoRepository.findUltimosDocumentosValidosPorTipo(cadastroGeralIds,
                        TipoDocumentoEnum.ALVARA_LICENCA_SANITARIA.getCodigo())
                .stream()
                .collect(Collectors.toMap(doc -> doc.getCadastroGeral().getId(), Function.identity(),
                        (docAtual, docEmpatado) -> docAtual.getDocumento() > docEmpatado.getDocumento()
                                ? docAtual
                                : docEmpatado));
    }

    /**
     * The fiscal regime and the social contract apply only to mobiliário registrations, while the
     * sanitary permit applies to any type. A missing map entry simply leaves that DTO field unset.
     */
    private CadastroGeralBranefDTO toDTO(CadastroGeral cadastroGeral, Map<Long, RegimeFiscalPeriodo> regimesFiscais,
                                         Map<Long, ContratoSocial> ultimosContratosSociais,
                                         Map<Long, Documento> ultimosAlvarasLicencaSanitaria) {
        CadastroGeralBranefDTO dto = CadastroGeralBranefDTO.from(cadastroGeral);
        if (cadastroGeral instanceof CadastroMobiliario cadastroMobiliario) {
            Long cadastroGeralISS = cadastroMobiliario.getCadastroGeralISS();
            // RegimeFiscalBranefDTO.from returns an Optional, so a regime that exists can still
            // produce no DTO value. flatMap handles that case without leaving a nested Optional.
            Optional.ofNullable(regimesFiscais.get(cadastroGeralISS))
                    .flatMap(RegimeFiscalBranefDTO::from).ifPresent(dto::setRegimeFiscal);

            Optional.ofNullable(ultimosContratosSociais.get(cadastroMobiliario.getId()))
                    .map(ContratoSocial::getPessoas)
                    .map(PessoaContratoSocialBranefDTO::fromList).ifPresent(dto::setContratoSocial);
        }

        Optional.ofNullable(ultimosAlvarasLicencaSanitaria.get(cadastroGeral.getId()))
                .map(AlvaraLicencaSanitariaBranefDTO::from).ifPresent(dto::setAlvaraLicencaSanitaria);

        return dto;
    }

    /**
     * The CPF/CNPJ is placed into the RSQL filter only after it passes validation. The filter
     * keeps registrations of that person that are not logically deleted and whose type is 2 or 9.
     */
    private String buildSearch(String cpfCnpj) {
        if (CpfCnpjUtils.isValidCpfCnpj(cpfCnpj)) {
            return String.format("pessoa.cnpjCpf==%s and exclusaoLogica==false and tipoCadastro=in=(2, 9)", cpfCnpj);
        }
        throw new EloValidationException("CPF/CNPJ informado é inválido");
    }

    /**
     * Checks run in order: the type must resolve to mobiliário or avulso, then the registration
     * must exist, and only then are control rows paged. An unknown type returns validation error,
     * and an unknown registration returns 404 before any control query.
     */
    public Page<DebitoBranefDTO> findDebitos(Long tipoCadastro, Long cadastroGeral, Pageable pageable) {
        TipoCadastro tipo = TipoCadastro.fromValue(tipoCadastro);
        if (Objects.isNull(tipo)
                || (!tipo.isMobiliario() && !tipo.isAvulso())) {
            throw new EloValidationException("tipoCadastro deve ser Mobiliário (2) ou Avulso (9).");
        }

        cadastroGeralService.findByTipoCadastroAndCadastroGeral(tipo, cadastroGeral)
                .orElseThrow(() -> RestException.notFound(String
                        .format("Cadastro não encontrado para tipoCadastro=%d e cadastroGeral=%d", tipoCadastro,
                                cadastroGeral)));

        Page<BranefWebhookControle> controles = branefWebhookControleRepository
                .findByDebito_TipoCadastroAndDebito_CadastroGeralId(tipoCadastro, cadastroGeral, pageable);

        // Debts and payments are fetched once for the whole page rather than once per control row.
        Map<String, Divida> dividasPorChave = buscarDividas(controles.getContent());
        Map<Long, PagamentoDebitoAgregadoBranefDTO> pagamentosPorDebito =
                buscarPagamentoMaisRecente(idsDebito(controles.getContent()));

        // Every control row must have a matching debt, or the whole page fails with 404. The
        // payment entry is null when the debt has no payment rows.
        return controles.map(controle -> {
            Divida divida = dividasPorChave.get(dividaKey(
                    controle.getEntidade(), controle.getExercicio(), controle.getGuiaRecolhimento()));
            if (Objects.isNull(divida)) {
                throw RestException.notFound(String.format(
                        "Dívida %d não encontrada para o exercicio %d",
                        controle.getGuiaRecolhimento(), controle.getExercicio()));
            }
            return DebitoBranefDTO.from(controle.getDebito(), controle.getBoleto(), divida.getDescricao(),
                    controle.getValorPrincipal(), pagamentosPorDebito.get(controle.getDebito().getId()));
        });
    }

    private List<Long> idsDebito(List<BranefWebhookControle> controles) {
        return controles.stream()
                .map(controle -> controle.getDebito().getId())
                .distinct()
                .toList();
    }

    /**
     * An empty id list returns an empty map without querying. When several rows share a debt id,
     * the merge keeps the row that appears later in the repository result, so the result's
     * ordering decides which payment is returned.
     */
    private Map<Long, PagamentoDebitoAgregadoBranefDTO> buscarPagamentoMaisRecente(List<Long> idsDebito) {
        if (idsDebito.isEmpty()) {
            return Map.of();
        }
        return pagamentoDebitoRepository.findPagamentosPorDebitoOrdenadosPorData(idsDebito)
                .stream()
                .collect(Collectors.toMap(
                        PagamentoDebitoAgregadoBranefDTO::getIdDebito,
                        Function.identity(),
                        (anterior, maisRecente) -> maisRecente));
    }

    /**
     * The query uses three independent IN lists, so it can return combinations that no control row
     * has. For example, entities 1 and 2 with exercises 10 and 11 also match entity 1 with
     * exercise 11. Such extra rows are harmless because callers look up the exact composite key. A
     * duplicate key makes toMap throw.
     */
    private Map<String, Divida> buscarDividas(List<BranefWebhookControle> controles) {
        if (controles.isEmpty()) {
            return Map.of();
        }
        List<Long> entidades = controles.stream()
                .map(BranefWebhookControle::getEntidade)
                .distinct()
                .toList();
        List<Long> exercicios = controles.stream()
                .map(BranefWebhookControle::getExercicio)
                .distinct()
                .toList();
        List<Long> guiasRecolhimento = controles.stream()
                .map(BranefWebhookControle::getGuiaRecolhimento)
                .distinct()
                .toList();

        return dividaService
                .findByEntidadeInAndExercicioInAndDividaIn(entidades, exercicios, guiasRecolhimento)
                .stream()
                .collect(Collectors.toMap(
                        divida -> dividaKey(divida.getEntidade(), divida.getExercicio(), divida.getDivida()),
                        Function.identity()));
    }

    /**
     * The hyphens keep keys distinct. Without them, entity 1 with exercise 23 and entity 12 with
     * exercise 3 would both become 123; with them they become 1-23-x and 12-3-x.
     */
    private String dividaKey(Long entidade, Long exercicio, Long divida) {
        return entidade + "-" + exercicio + "-" + divida;
    }

    /**
     * The payment date is looked up only when pago is exactly TRUE, so a null pago counts as
     * unpaid. The latest-payment lookup is reused with a single debt id, and get returns null when
     * that debt has no payment.
     */
    public SituacaoBoletoBranefDTO findSituacaoBoleto(Long idBoleto) {
        BranefWebhookControle controle = branefWebhookControleRepository
                .findByBoleto_Id(idBoleto)
                .orElseThrow(() -> RestException.notFound(
                        String.format("Boleto %d não encontrado para a integração BRANEF.", idBoleto)));

        Bloqueto boleto = controle.getBoleto();
        LocalDate dataPagamento = Boolean.TRUE.equals(boleto.getPago())
                ? primeiraDataPagamentoValida(idBoleto)
                : null;

        PagamentoDebitoAgregadoBranefDTO pagamento = buscarPagamentoMaisRecente(
                List.of(controle.getDebito().getId())).get(controle.getDebito().getId());

        return SituacaoBoletoBranefDTO.of(boleto, dataPagamento, pagamento);
    }

    /**
     * Payments are read in ascending payment-date order, and the first one whose estornado flag is
     * exactly FALSE wins. A null flag is skipped along with reversed payments. The method returns
     * null when no payment qualifies.
     */
    private LocalDate primeiraDataPagamentoValida(Long idBoleto) {
        return pagamentoBoletoRepository.findByBoleto_IdOrderByPagamento_DataPagamentoAsc(idBoleto)
                .stream()
                .map(PagamentoBoleto::getPagamento)
                .filter(pagamento -> Boolean.FALSE.equals(pagamento.isEstornado()))
                .map(Pagamento::getDataPagamento)
                .findFirst()
                .orElse(null);
    }

    /**
     * The CPF/CNPJ is validated before anything is created. The request is converted into the
     * person-inclusion DTO, the person and the avulso registration are created in one service
     * call, and the original request is passed back in so the response can echo its fields.
     */
    public CadastroAvulsoBranefResponseDTO incluirCadastroAvulso(IncluirCadastroAvulsoBranefRequestDTO request) {
        if (!CpfCnpjUtils.isValidCpfCnpj(request.getCnpjCpf())) {
            throw new EloValidationException("CPF/CNPJ informado é inválido");
        }

        IncluirPessoaRequestDTO incluirPessoaRequestDTO = IncluirPessoaRequestDTO.from(request.toPessoaDTO());

        IncluirPessoaAndCadastroAvulsoResponseDTO response =
                cadastroAvulsoService.incluirCadastroAvulsoEPessoa(incluirPessoaRequestDTO);

        return CadastroAvulsoBranefResponseDTO.from(response, request);
    }
}
