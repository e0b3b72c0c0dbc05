package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.DividaTributoEspelho;
import br.com.ralronex.tributos.domain.DividaTributoEspelhoId;
import br.com.ralronex.tributos.domain.DividaTributoPK;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.dto.DividaTributoEspelhoDTO;
import br.com.ralronex.tributos.repository.DividaRepository;
import br.com.ralronex.tributos.repository.DividaTributoEspelhoRepository;
import br.com.ralronex.tributos.repository.DividaTributoRepository;
import br.com.ralronex.tributos.repository.TributoRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Builds and keeps up revenue mirrors (espelhos) between tributos of a dívida. Destination
 * tributos are always looked up in the same entidade and exercício as the dívida being handled.
 */
@Service
public class DividaTributoEspelhoService extends CrudService<DividaTributoEspelho, DividaTributoEspelhoId> {

    private final DividaTributoEspelhoRepository dividaTributoEspelhoRepository;
    private final DividaRepository dividaRepository;
    private final DividaTributoRepository dividaTributoRepository;
    private final TributoRepository tributoRepository;

    public DividaTributoEspelhoService(DividaTributoEspelhoRepository dividaTributoEspelhoRepository,
                                       DividaRepository dividaRepository,
                                       DividaTributoRepository dividaTributoRepository,
                                       TributoRepository tributoRepository) {
        this.dividaTributoEspelhoRepository = dividaTributoEspelhoRepository;
        this.dividaRepository = dividaRepository;
        this.dividaTributoRepository = dividaTributoRepository;
        this.tributoRepository = tributoRepository;
    }

    public Optional<DividaTributoEspelho> loadEspelhoReceita(Long entidade, Long exercicio, Long guiaRecolhimento,
                                                             String receita) {
        return dividaTributoEspelhoRepository.loadDividaTributoEspelho(entidade, exercicio, guiaRecolhimento, receita);
    }

    public List<DividaTributoEspelhoDTO> loadEspelhoComTributoPadrao(Long entidade, Long exercicio) {
        return dividaTributoEspelhoRepository.loadEspelhoComTributoPadrao(entidade, exercicio);
    }

    /**
     * Monta a prévia dos tributos com espelho de receita da mesma dívida em um exercício anterior,
     * substituindo os dados da dívida de origem pelos dados base da dívida atual.
     */
    @Transactional(readOnly = true)
    public List<DividaTributo> montarPreviaCopiaEspelho(Long dividaId, Long exercicioOrigem, String tributoCodigo) {
        Divida dividaAtual = dividaRepository.findById(dividaId)
                .orElseThrow(() -> new EloValidationException("Dívida não encontrada"));

        // This prevents a preview that copies the dívida onto itself. exercicioOrigem must not be
        // null, because equals is called on it.
        if (exercicioOrigem.equals(dividaAtual.getExercicio())) {
            throw new EloValidationException(String.format(
                    "O exercício de origem deve ser diferente do exercício atual da dívida %d",
                    dividaAtual.getDivida()));
        }

        // The origin is the same dívida number and entidade in the other exercício.
        Divida dividaOrigem = dividaRepository.findByEntidadeAndExercicioAndDivida(
                        dividaAtual.getEntidade(), exercicioOrigem, dividaAtual.getDivida())
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Não existe a dívida %d no exercício %d", dividaAtual.getDivida(), exercicioOrigem)));

        // Only tributos with at least one espelho are kept, and getEspelhamentos() is assumed
        // non-null here. A null tributoCodigo keeps every such tributo.
        List<DividaTributo> tributosComEspelho = dividaTributoRepository.findAllByDividaId(dividaOrigem.getId()).stream()
                .filter(dividaTributo -> !dividaTributo.getEspelhamentos().isEmpty())
                .filter(dividaTributo -> Objects.isNull(tributoCodigo) ||
                        tributoCodigo.equals(dividaTributo.getTypedId().getTributo()))
                .toList();

        if (tributosComEspelho.isEmpty()) {
            // The message depends on whether a single tributo was asked for.
            throw new EloValidationException(Objects.isNull(tributoCodigo)
                    ? String.format("A dívida %d não possui espelho de receita configurado no exercício %d",
                    dividaAtual.getDivida(), exercicioOrigem)
                    : String.format("O tributo %s não possui espelho de receita configurado no exercício %d",
                    tributoCodigo, exercicioOrigem));
        }

        // The result is built in memory inside a read-only transaction, and nothing here is saved.
        return tributosComEspelho.stream()
                .map(tributoOrigem -> montarTributoComEspelhoAtual(tributoOrigem, dividaAtual))
                .toList();
    }

    /**
     * Para o tributo de origem (com espelho), monta uma cópia em memória no exercício atual:
     * - a linha do tributo na dívida atual é copiada se já existir; senão é montada a partir
     *   do tributo anterior com a chave atual
     * - os espelhos são remontados com a dívida destino e as receitas do exercício atual
     */
    private DividaTributo montarTributoComEspelhoAtual(DividaTributo tributoAnterior, Divida dividaAtual) {
        String tributoCodigo = tributoAnterior.getTypedId().getTributo();

        // The key combines the current dívida's entidade, exercício and number with the origin's
        // tributo code.
        DividaTributoPK pkAtual = DividaTributoPK.builder()
                .entidade(dividaAtual.getEntidade())
                .exercicio(dividaAtual.getExercicio())
                .divida(dividaAtual.getDivida())
                .tributo(tributoCodigo)
                .build();

        // An existing row is copied so that setEspelhamentos below changes a new object, not the
        // entity loaded by the repository.
        DividaTributo origemAtual = dividaTributoRepository.findById(pkAtual)
                .map(this::copiaCompleta)
                .orElseGet(() -> montarTributoStub(tributoAnterior, dividaAtual, pkAtual));

        // The previous exercício's espelhos are replaced rather than merged.
        List<DividaTributoEspelho> espelhamentosAtuais = tributoAnterior.getEspelhamentos().stream()
                .map(espelhoAnterior -> montarEspelhoAtual(espelhoAnterior, dividaAtual))
                .toList();
        origemAtual.setEspelhamentos(espelhamentosAtuais);

        return origemAtual;
    }

    /**
     * Cópia em memória das propriedades do dados base.
     * Não é a mesma instância, portanto não é a entidade carregada pelo repositório.
     */
    private DividaTributo copiaCompleta(DividaTributo existente) {
        // This is a shallow copy. Id, dívida and tributo are shared references, and espelhamentos
        // are left unset for the caller to fill.
        DividaTributo copia = new DividaTributo();
        copia.setId(existente.getTypedId());
        copia.setDivida(existente.getDivida());
        copia.setTributo(existente.getTributo());
        copia.setOrdem(existente.getOrdem());
        copia.setMovimentoEconomico(existente.getMovimentoEconomico());
        copia.setProporcional(existente.getProporcional());
        copia.setTaxaExpediente(existente.getTaxaExpediente());
        copia.setPermiteDesconto(existente.getPermiteDesconto());
        copia.setReceitaPadrao(existente.getReceitaPadrao());
        copia.setReceitaSemMovimento(existente.getReceitaSemMovimento());
        return copia;
    }

    /**
     * The tributo is resolved again in the current exercício and throws if that code is not
     * registered there. Other flags come from the previous row, except receitaPadrao, which is
     * always FALSE.
     */
    private DividaTributo montarTributoStub(DividaTributo anterior, Divida dividaAtual, DividaTributoPK pk) {
        DividaTributo novo = new DividaTributo();
        novo.setId(pk);
        novo.setDivida(dividaAtual);
        novo.setTributo(findTributoAtual(anterior.getTributo(), dividaAtual));
        novo.setOrdem(anterior.getOrdem());
        novo.setMovimentoEconomico(anterior.getMovimentoEconomico());
        novo.setProporcional(anterior.getProporcional());
        novo.setTaxaExpediente(anterior.getTaxaExpediente());
        novo.setPermiteDesconto(anterior.getPermiteDesconto());
        novo.setReceitaPadrao(Boolean.FALSE);
        novo.setReceitaSemMovimento(anterior.getReceitaSemMovimento());
        return novo;
    }

    private DividaTributoEspelho montarEspelhoAtual(DividaTributoEspelho espelhoAnterior, Divida dividaAtual) {
        DividaTributo destinoAnterior = espelhoAnterior.getDividaDestino();
        // A destination with the same dívida number maps to dividaAtual. Any other number must
        // exist in the current exercício.
        Divida dividaDestinoAtual = resolveDividaDestino(destinoAnterior.getDivida().getDivida(), dividaAtual);

        // The destination gets no id, only its dívida and tributo, so it only describes the
        // preview.
        DividaTributo destinoAtual = new DividaTributo();
        destinoAtual.setDivida(dividaDestinoAtual);
        destinoAtual.setTributo(findTributoAtual(destinoAnterior.getTributo(), dividaDestinoAtual));

        DividaTributoEspelho novo = new DividaTributoEspelho();
        novo.setDividaDestino(destinoAtual);
        // Each of the four tributos is looked up by code in the current exercício. A null stays
        // null, and a missing code throws.
        novo.setTributoCorrecao(findTributoAtual(espelhoAnterior.getTributoCorrecao(), dividaAtual));
        novo.setTributoJuros(findTributoAtual(espelhoAnterior.getTributoJuros(), dividaAtual));
        novo.setTributoMulta(findTributoAtual(espelhoAnterior.getTributoMulta(), dividaAtual));
        novo.setTributoJurosFinanciamento(findTributoAtual(espelhoAnterior.getTributoJurosFinanciamento(), dividaAtual));
        return novo;
    }

    /**
     * Para cada espelho de receita da dívida, garante que o tributo destino exista: quando o
     * destino é de outra dívida e ainda não existe, cria automaticamente o tributo destino.
     * Quando o destino é autorreferenciado e ainda não existe no banco, o espelho é retirado
     * do tributo-origem e retornado para o caller persistir via
     * {@link #salvarEspelhosPendentes(List)} ao final do save.
     *
     * Quando o destino é autorreferenciado, o tributo não está na lista de tributos da dívida
     * e a dívida ainda não possui ID, lança erro de validação.
     */
    @Transactional
    public List<DividaTributoEspelho> garantirDividaTributoDestino(Divida divida) {
        // With no tributos there is nothing to hold back, so the caller gets an empty list.
        if (Objects.isNull(divida.getTributos())) {
            return Collections.emptyList();
        }

        List<DividaTributoEspelho> espelhosPendentes = new ArrayList<>();

        for (DividaTributo dividaTributo : divida.getTributos()) {
            if (Objects.isNull(dividaTributo.getEspelhamentos())) {
                continue;
            }

            // Usa o iterator para poder remover os espelhos retidos durante a iteração
            Iterator<DividaTributoEspelho> espelhamentos = dividaTributo.getEspelhamentos().iterator();

            while (espelhamentos.hasNext()) {
                DividaTributoEspelho espelho = espelhamentos.next();
                // An espelho is left in its collection when it has no destination or when
                // garantirDestinoExiste returns false, so it is saved by the dívida's cascade.
                if (Objects.isNull(espelho.getDividaDestino())
                        || !garantirDestinoExiste(espelho, divida)) {
                    continue;
                }

                // Retira o espelho da coleção do tributo-origem. Será salvo pelo caller.
                espelhamentos.remove();
                // The caller must pass this list to salvarEspelhosPendentes after the dívida
                // itself has been saved.
                espelhosPendentes.add(espelho);
            }
        }

        return espelhosPendentes;
    }

    public void salvarEspelhosPendentes(List<DividaTributoEspelho> espelhosPendentes) {
        // An empty list skips the repository call. The list must not be null.
        if (!espelhosPendentes.isEmpty()) {
            dividaTributoEspelhoRepository.saveAll(espelhosPendentes);
        }
    }

    /**
     * @return {@code true} quando o espelho é retido e deve ser salvo após o
     * {@code dividaAtual} existir no banco; {@code false} quando o espelho pode ser
     * devolvido normalmente na cascata do payload principal.
     */
    private boolean garantirDestinoExiste(DividaTributoEspelho espelho, Divida dividaAtual) {
        DividaTributo destino = espelho.getDividaDestino();
        Long dividaDestinoNumero = destino.getDivida().getDivida();
        String tributoDestinoCodigo = destino.getTributo().getTributo();

        // Self-reference is decided by dívida number only. Entidade and exercício are not
        // compared.
        boolean autorreferenciado = dividaDestinoNumero.equals(dividaAtual.getDivida());

        // Prioriza a lista de tributos do payload atual (inclui tributos adicionados no mesmo save)
        Optional<DividaTributo> destinoNoPayloadAtual = autorreferenciado
                ? dividaAtual.getTributos().stream()
                .filter(dt -> Objects.nonNull(dt.getTributo())
                        && tributoDestinoCodigo.equals(dt.getTributo().getTributo()))
                .findFirst()
                : Optional.empty();

        if (destinoNoPayloadAtual.isPresent()) {
            DividaTributo destinoTributo = destinoNoPayloadAtual.get();
            // The espelho is pointed at the payload's own instance, so the save uses the same
            // object as the dívida's tributo list.
            espelho.setDividaDestino(destinoTributo);
            // Destino e origem são o mesmo tributo: o espelho não é retido
            if (destinoTributo.getId().equals(espelho.getDividaOrigem().getId())) {
                return false;
            }
            // Retém o espelho enquanto o tributo destino ainda não existir no banco
            return !dividaTributoRepository.existsById(destinoTributo.getTypedId());
        }

        // A self-referenced tributo outside the payload cannot be created without the dívida's id,
        // which proximoOrdem needs.
        if (autorreferenciado && Objects.isNull(dividaAtual.getId())) {
            throw new EloValidationException(String.format(
                    "O tributo %s precisa estar na lista de tributos da dívida antes de configurar o espelho de receita, "
                            + "pois a dívida ainda não foi salva.", tributoDestinoCodigo));
        }

        Divida dividaDestinoAtual = resolveDividaDestino(dividaDestinoNumero, dividaAtual);

        // The destination key always uses the current dívida's entidade and exercício.
        DividaTributoPK pk = DividaTributoPK.builder()
                .entidade(dividaAtual.getEntidade())
                .exercicio(dividaAtual.getExercicio())
                .divida(dividaDestinoNumero)
                .tributo(tributoDestinoCodigo)
                .build();

        // This creates a missing destination. saveAndFlush writes it right away so the espelho can
        // reference it later in the same transaction. movimentoEconomico and taxaExpediente are
        // left unset.
        if (!dividaTributoRepository.existsById(pk)) {
            DividaTributo novo = new DividaTributo();
            novo.setId(pk);
            novo.setDivida(dividaDestinoAtual);
            novo.setTributo(findTributoAtual(destino.getTributo(), dividaDestinoAtual));
            novo.setOrdem(proximoOrdem(dividaDestinoAtual));
            novo.setProporcional(Boolean.FALSE);
            novo.setPermiteDesconto(Boolean.FALSE);
            novo.setReceitaPadrao(Boolean.FALSE);
            novo.setReceitaSemMovimento(Boolean.FALSE);
            dividaTributoRepository.saveAndFlush(novo);
        }
        // The destination exists now, so the espelho goes through the normal cascade.
        return false;
    }

    private Long proximoOrdem(Divida dividaDestino) {
        Long maiorOrdemAtual = dividaTributoRepository.findMaxOrdemByDividaId(dividaDestino.getId());
        // With maximum ordem 4 the result is 5. With no rows (null) it is 1.
        return Objects.isNull(maiorOrdemAtual) ? 1L : maiorOrdemAtual + 1L;
    }

    private Divida resolveDividaDestino(Long dividaDestinoNumero, Divida dividaAtual) {
        // The same number returns dividaAtual without a query, which also covers a dívida that is
        // not saved yet.
        if (dividaDestinoNumero.equals(dividaAtual.getDivida())) {
            return dividaAtual;
        }
        return dividaRepository.findByEntidadeAndExercicioAndDivida(
                        dividaAtual.getEntidade(), dividaAtual.getExercicio(), dividaDestinoNumero)
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Não existe a dívida destino %d no exercício %d para configurar o espelho de receita",
                        dividaDestinoNumero, dividaAtual.getExercicio())));
    }

    private Tributo findTributoAtual(Tributo tributoAnterior, Divida dividaAtual) {
        // A null tributo passes through as null. The lookup is by code in the given dívida's
        // entidade and exercício.
        if (Objects.isNull(tributoAnterior)) {
            return null;
        }
        Tributo tributoAtual = tributoRepository.findByEntidadeAndExercicioAndTributo(
                dividaAtual.getEntidade(), dividaAtual.getExercicio(), tributoAnterior.getTributo());
        if (Objects.isNull(tributoAtual)) {
            throw new EloValidationException(String.format(
                    "A receita %s não está cadastrada no exercício %d",
                    tributoAnterior.getTributo(), dividaAtual.getExercicio()));
        }
        return tributoAtual;
    }
}
