/*
 * Copies the calculation setup of an origin exercicio into a destination exercicio. The request's
 * flags choose any of four independent sections: tributo formulas, value tables, avaliacao
 * formulas and projeto formulas. A caller can first ask existsByExercicioDestino which chosen
 * sections already hold destination data, and then call espelhar. For each chosen section,
 * espelhar checks that the origin has rows, deletes the destination's rows, and shallow-clones
 * each origin row and its children with ids cleared and the exercicio replaced, then saves them.
 * Tributo and projeto rows are also repointed to destination Divida and Tributo records, which are
 * found or created on demand and shared between those two sections.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.domain.TabelaValor;
import br.com.ralronex.tributos.calculo.domain.TabelaValorCelula;
import br.com.ralronex.tributos.calculo.domain.TabelaValorColuna;
import br.com.ralronex.tributos.calculo.dto.EspelhamentoCalculoDTO;
import br.com.ralronex.tributos.calculo.repository.CalculoAvaliacaoRepository;
import br.com.ralronex.tributos.calculo.repository.CalculoProjetoRepository;
import br.com.ralronex.tributos.calculo.repository.CalculoTributoRepository;
import br.com.ralronex.tributos.calculo.repository.TabelaValorRepository;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacao;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacaoScript;
import br.com.ralronex.tributos.domain.calculo.CalculoProjeto;
import br.com.ralronex.tributos.domain.calculo.CalculoProjetoScript;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.domain.calculo.CalculoTributoScript;
import br.com.ralronex.tributos.dto.ExistsDTO;
import br.com.ralronex.tributos.repository.DividaRepository;
import br.com.ralronex.tributos.repository.TributoRepository;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Transactional
@AllArgsConstructor
public class EspelhamentoCalculoService {

    /**
     * Lombok's constructor injects these repositories. The first four each serve one section, and
     * the last two back the Divida and Tributo lookups used by the tributo and projeto sections.
     */
    private final TabelaValorRepository tabelaValorRepository;
    private final CalculoTributoRepository calculoTributoRepository;
    private final CalculoAvaliacaoRepository calculoAvaliacaoRepository;
    private final CalculoProjetoRepository calculoProjetoRepository;
    private final DividaRepository dividaRepository;
    private final TributoRepository tributoRepository;

    /**
     * Reports, without changing anything, which requested sections already have rows in the
     * destination exercicio. Each helper flags exists and adds its section label to formulas only
     * when its section is both requested and present. Example: if the tributo and value table
     * sections are requested and both have rows in exercicio 7, the message names 'Fórmulas de
     * Cálculo Tributos, Tabela de Valores' and exercicio 7.
     */
    public ExistsDTO existsByExercicioDestino(EspelhamentoCalculoDTO request) {
        Long exercicio = request.getExercicioDestino();
        ArrayList<String> formulas = new ArrayList<>();
        ExistsDTO exists = new ExistsDTO();

        existsCalculoTributoByExercicioDestino(request, exercicio, exists, formulas);
        existsTabelaValorByExercicioDestino(request, exercicio, exists, formulas);
        existsCalculoAvaliacaoByExercicioDestino(request, exercicio, exists, formulas);
        existsCalculoProjetoByExercicioDestino(request, exercicio, exists, formulas);

        // The message is set only when at least one section matched. Otherwise exists keeps
        // ExistsDTO's default and no message is set.
        if (exists.isExists()) {
            exists.setMessage(String.format("Já existe registros para '%s' no exercício de destino %d",
                    String.join(", ", formulas), exercicio));
        }

        return exists;
    }

    /**
     * Runs the requested sections in a fixed order: tributo, value table, avaliacao, projeto. The
     * order matters for the shared Divida and Tributo records. The tributo section creates any
     * missing destination ones, and the projeto section then finds them instead of cloning them
     * again. espelhar does not consult the exists check, so existing destination rows are replaced
     * without asking.
     */
    public void espelhar(EspelhamentoCalculoDTO request) {
        if (request.isEspelharCalculoTributo()) {
            cloneTableCalculoTributo(request);
        }
        if (request.isEspelharTabelaValor()) {
            cloneTableTabelaValor(request);
        }
        if (request.isEspelharCalculoAvaliacao()) {
            cloneTableCalculoAvaliacao(request);
        }
        if (request.isEspelharCalculoProjeto()) {
            cloneCalculoProjeto(request);
        }
    }

    /**
     * The three checks below follow the same pattern. The repository is queried only when the
     * section's flag is set, because && short-circuits.
     */
    private void existsCalculoTributoByExercicioDestino(EspelhamentoCalculoDTO request,
            Long exercicio, ExistsDTO exists, ArrayList<String> formulas) {
        if (request.isEspelharCalculoTributo()
                && calculoTributoRepository.existsByExercicio(exercicio)) {
            exists.setExists(Boolean.TRUE);
            formulas.add("Fórmulas de Cálculo Tributos");
        }
    }

    private void existsTabelaValorByExercicioDestino(EspelhamentoCalculoDTO request,
            Long exercicio, ExistsDTO exists, ArrayList<String> formulas) {
        if (request.isEspelharTabelaValor()
                && tabelaValorRepository.existsByExercicio(exercicio)) {
            exists.setExists(Boolean.TRUE);
            formulas.add("Tabela de Valores");
        }
    }

    private void existsCalculoAvaliacaoByExercicioDestino(EspelhamentoCalculoDTO request,
            Long exercicio, ExistsDTO exists, ArrayList<String> formulas) {
        if (request.isEspelharCalculoAvaliacao()
                && calculoAvaliacaoRepository.existsByExercicio(exercicio)) {
            exists.setExists(Boolean.TRUE);
            formulas.add("Fórmulas de Avaliação");
        }
    }

    private void existsCalculoProjetoByExercicioDestino(EspelhamentoCalculoDTO request,
            Long exercicio, ExistsDTO exists, ArrayList<String> formulas) {
        if (request.isEspelharCalculoProjeto()
                && calculoProjetoRepository.existsByExercicio(exercicio)) {
            exists.setExists(Boolean.TRUE);
            formulas.add("Fórmulas de Projetos");
        }
    }

    /**
     * Each validation throws when the origin exercicio has no rows for its section. It runs before
     * the clear step, so an empty origin never wipes the destination.
     */
    private void validateCalculoTributo(EspelhamentoCalculoDTO request) {
        if (!calculoTributoRepository.existsByExercicio(request.getExercicioOrigem())) {
            throw new EloValidationException(
                    String.format("Não existe fórmulas de cálculo de tributos para o exercício de origem %d",
                            request.getExercicioOrigem()));
        }
    }

    private void validateTabelaValor(EspelhamentoCalculoDTO request) {
        if (!tabelaValorRepository.existsByExercicio(request.getExercicioOrigem())) {
            throw new EloValidationException(
                    String.format("Não existe tabela de valor para o exercício de origem %d",
                            request.getExercicioOrigem()));
        }
    }

    private void validateCalculoAvaliacao(EspelhamentoCalculoDTO request) {
        if (!calculoAvaliacaoRepository.existsByExercicio(request.getExercicioOrigem())) {
            throw new EloValidationException(
                    String.format("Não existe fórmulas de cálculo de avaliação para o exercício de origem %d",
                            request.getExercicioOrigem()));
        }
    }

    private void validateCalculoProjeto(EspelhamentoCalculoDTO request) {
        if (!calculoProjetoRepository.existsByExercicio(request.getExercicioOrigem())) {
            throw new EloValidationException(
                    String.format("Não existe fórmulas de cálculo de projeto para o exercício de origem %d",
                            request.getExercicioOrigem()));
        }
    }

    /**
     * BeanUtils.cloneBean creates a new instance and copies the bean properties onto it, so nested
     * objects and collections are shared with the source rather than copied. Any reflection
     * failure is logged with the entity and turned into an EloValidationException, which aborts
     * the whole transaction.
     */
    private Object cloneEntity(Object entityToClone) {
        try {
            return BeanUtils.cloneBean(entityToClone);
        } catch (InvocationTargetException | IllegalAccessException | InstantiationException
                | NoSuchMethodException e) {
            log.error("Erro ao clonar a entidade {}. {}", entityToClone, e.getMessage());
            throw new EloValidationException(String.format("Erro ao clonar a entidade %s", entityToClone));
        }
    }

    private void cloneTableCalculoTributo(EspelhamentoCalculoDTO request) {
        validateCalculoTributo(request);

        clearCalculoTributoByExercicioDestinoIfExists(request);

        // Each origin row becomes a new row. The cleared id makes save insert a record instead of
        // updating the origin, the exercicio is switched, and Divida and Tributo are replaced by
        // their destination counterparts.
        List<CalculoTributo> calculosTributos = calculoTributoRepository.findAllByExercicio(request.getExercicioOrigem())
                .stream()
                .map(ct -> {
                    CalculoTributo newCalculoTributo = (CalculoTributo) cloneEntity(ct);
                    ArrayList<CalculoTributoScript> newScripts = new ArrayList<>();
                    Divida divida = ct.getDivida();
                    Tributo tributo = ct.getTributo();

                    newCalculoTributo.setId(null);
                    newCalculoTributo.setExercicio(request.getExercicioDestino());
                    newCalculoTributo.setDivida(findOrCloneDivida(request, divida));
                    newCalculoTributo.setTributo(findOrCloneTributo(request, tributo));

                    // Scripts are rebuilt into a fresh list whose items point back to the new
                    // parent. This replaces the source's script list, which the shallow clone
                    // still references.
                    ct.getScript().forEach(script ->
                            cloneAndAddCalculoTributoScript(script, newCalculoTributo, newScripts));

                    newCalculoTributo.setScript(newScripts);
                    return newCalculoTributo;
                })
                .toList();

        // The rows are saved in one batch after mapping ends, while the Divida and Tributo clones
        // were already saved one by one during mapping.
        calculoTributoRepository.saveAll(calculosTributos);
    }

    /**
     * Clearing the id and reparenting the script makes it insert as a new script of the new
     * CalculoTributo, leaving the origin script attached to its own parent.
     */
    private void cloneAndAddCalculoTributoScript(CalculoTributoScript script,
            CalculoTributo newCalculoTributo, ArrayList<CalculoTributoScript> newScripts) {
        CalculoTributoScript calculoTributoScript =
                (CalculoTributoScript) cloneEntity(script);

        calculoTributoScript.setId(null);
        calculoTributoScript.setCalculoTributo(newCalculoTributo);

        newScripts.add(calculoTributoScript);
    }

    /**
     * Value tables have no Divida or Tributo links, so only the table, column and cell hierarchy
     * is rebuilt.
     */
    private void cloneTableTabelaValor(EspelhamentoCalculoDTO request) {
        validateTabelaValor(request);

        clearTabelaValorByExercicioDestinoIfExists(request);

        List<TabelaValor> tabelasValores = tabelaValorRepository.findAllByExercicio(request.getExercicioOrigem())
                .stream()
                .map(tv -> {
                    TabelaValor newTabelaValor = (TabelaValor) cloneEntity(tv);
                    ArrayList<TabelaValorColuna> newColunas = new ArrayList<>();

                    newTabelaValor.setId(null);
                    newTabelaValor.setExercicio(request.getExercicioDestino());

                    tv.getColunas().forEach(coluna ->
                            cloneAndAddTabelaValorColuna(coluna, newTabelaValor, newColunas));

                    newTabelaValor.setColunas(newColunas);
                    return newTabelaValor;
                })
                .toList();

        tabelaValorRepository.saveAll(tabelasValores);
    }

    /**
     * Rebuilds one column. The clone is reparented to the new table, then each cell is cloned into
     * a new list that replaces the one shared with the source.
     */
    private void cloneAndAddTabelaValorColuna(TabelaValorColuna coluna, TabelaValor newTabelaValor,
            ArrayList<TabelaValorColuna> newColunas) {
        ArrayList<TabelaValorCelula> newCelulaList = new ArrayList<>();
        TabelaValorColuna newTabelaValorColuna = (TabelaValorColuna) cloneEntity(coluna);

        newTabelaValorColuna.setId(null);
        newTabelaValorColuna.setTabelaValor(newTabelaValor);

        // Iterating the clone's cell list reaches the source cells because the shallow clone still
        // holds them; setCelulas below then swaps in the copies.
        newTabelaValorColuna.getCelulas().forEach(celula ->
                cloneAndAddTabelaValorCelula(celula, newTabelaValorColuna, newCelulaList));

        newTabelaValorColuna.setCelulas(newCelulaList);

        newColunas.add(newTabelaValorColuna);
    }

    /**
     * Cells are the leaves of the hierarchy. Each one gets a cleared id and is attached to the new
     * column.
     */
    private void cloneAndAddTabelaValorCelula(TabelaValorCelula celula, TabelaValorColuna newTabelaValorColuna,
            ArrayList<TabelaValorCelula> newCelulaList) {
        TabelaValorCelula newTabelaValorCelula = (TabelaValorCelula) cloneEntity(celula);
        newTabelaValorCelula.setId(null);
        newTabelaValorCelula.setColuna(newTabelaValorColuna);

        newCelulaList.add(newTabelaValorCelula);
    }

    /**
     * Same flow as the tributo section, but without Divida or Tributo links to remap.
     */
    private void cloneTableCalculoAvaliacao(EspelhamentoCalculoDTO request) {
        validateCalculoAvaliacao(request);

        clearCalculoAvaliacaoByExercicioDestinoIfExists(request);

        List<CalculoAvaliacao> calculosAvaliacoes = calculoAvaliacaoRepository
                .findAllByExercicio(request.getExercicioOrigem())
                .stream()
                .map(ca -> {
                    CalculoAvaliacao newCalculoAvaliacao = (CalculoAvaliacao) cloneEntity(ca);
                    ArrayList<CalculoAvaliacaoScript> newScripts = new ArrayList<>();

                    newCalculoAvaliacao.setId(null);
                    newCalculoAvaliacao.setExercicio(request.getExercicioDestino());

                    // The clone's script list is still the source's list at this point, so this
                    // walks the origin scripts before setScript replaces the list with copies.
                    newCalculoAvaliacao.getScript().forEach(script ->
                            cloneAndAddCalculoAvaliacaoScript(script, newCalculoAvaliacao, newScripts));

                    newCalculoAvaliacao.setScript(newScripts);
                    return newCalculoAvaliacao;
                })
                .toList();

        calculoAvaliacaoRepository.saveAll(calculosAvaliacoes);
    }

    private void cloneAndAddCalculoAvaliacaoScript(CalculoAvaliacaoScript script,
            CalculoAvaliacao newCalculoAvaliacao, ArrayList<CalculoAvaliacaoScript> newScripts) {
        CalculoAvaliacaoScript calculoAvaliacaoScript = (CalculoAvaliacaoScript) cloneEntity(script);
        calculoAvaliacaoScript.setId(null);
        calculoAvaliacaoScript.setCalculoAvaliacao(newCalculoAvaliacao);

        newScripts.add(calculoAvaliacaoScript);
    }

    /**
     * Mirrors the tributo section, including the Divida and Tributo remapping. When both sections
     * run, this one reuses the destination records the tributo section created.
     */
    private void cloneCalculoProjeto(EspelhamentoCalculoDTO request) {
        validateCalculoProjeto(request);

        clearCalculoProjetoByExercicioDestinoIfExists(request);

        List<CalculoProjeto> calculosProjetos = calculoProjetoRepository
                .findAllByExercicio(request.getExercicioOrigem())
                .stream()
                .map(cp -> {
                    CalculoProjeto newCalculoProjeto = (CalculoProjeto) cloneEntity(cp);
                    ArrayList<CalculoProjetoScript> newScripts = new ArrayList<>();
                    Divida divida = cp.getDivida();
                    Tributo tributo = cp.getTributo();

                    newCalculoProjeto.setId(null);
                    newCalculoProjeto.setExercicio(request.getExercicioDestino());
                    newCalculoProjeto.setDivida(findOrCloneDivida(request, divida));
                    newCalculoProjeto.setTributo(findOrCloneTributo(request, tributo));

                    cp.getScript().forEach(script ->
                            cloneAndAddCalculoProjetoScript(script, newCalculoProjeto, newScripts));

                    newCalculoProjeto.setScript(newScripts);
                    return newCalculoProjeto;
                })
                .toList();

        calculoProjetoRepository.saveAll(calculosProjetos);
    }

    private void cloneAndAddCalculoProjetoScript(CalculoProjetoScript script,
            CalculoProjeto newCalculoProjeto, ArrayList<CalculoProjetoScript> newScripts) {
        // Cleared id and new parent, so the copy is inserted as a new script of the new
        // CalculoProjeto.
        CalculoProjetoScript calculoProjetoScript = (CalculoProjetoScript) cloneEntity(script);
        calculoProjetoScript.setId(null);
        calculoProjetoScript.setCalculoProjeto(newCalculoProjeto);

        newScripts.add(calculoProjetoScript);
    }

    /**
     * Loads and deletes every destination row of the section, so the mirror replaces the
     * destination data instead of adding to it. The clear helpers below do the same for their
     * sections. The exists check only skips the fetch when there is nothing to remove.
     */
    private void clearCalculoTributoByExercicioDestinoIfExists(EspelhamentoCalculoDTO request) {
        if (calculoTributoRepository.existsByExercicio(request.getExercicioDestino())) {
            List<CalculoTributo> calculosTributos =
                    calculoTributoRepository.findAllByExercicio(request.getExercicioDestino());
            calculoTributoRepository.deleteAll(calculosTributos);
        }
    }

    private void clearTabelaValorByExercicioDestinoIfExists(EspelhamentoCalculoDTO request) {
        if (tabelaValorRepository.existsByExercicio(request.getExercicioDestino())) {
            List<TabelaValor> tabelasValores =
                    tabelaValorRepository.findAllByExercicio(request.getExercicioDestino());
            tabelaValorRepository.deleteAll(tabelasValores);
        }
    }

    private void clearCalculoAvaliacaoByExercicioDestinoIfExists(EspelhamentoCalculoDTO request) {
        if (calculoAvaliacaoRepository.existsByExercicio(request.getExercicioDestino())) {
            List<CalculoAvaliacao> calculosAvaliacoes =
                    calculoAvaliacaoRepository.findAllByExercicio(request.getExercicioDestino());
            calculoAvaliacaoRepository.deleteAll(calculosAvaliacoes);
        }
    }

    private void clearCalculoProjetoByExercicioDestinoIfExists(EspelhamentoCalculoDTO request) {
        if (calculoProjetoRepository.existsByExercicio(request.getExercicioDestino())) {
            List<CalculoProjeto> calculosProjetos =
                    calculoProjetoRepository.findAllByExercicio(request.getExercicioDestino());
            calculoProjetoRepository.deleteAll(calculosProjetos);
        }
    }

    /**
     * Looks for the destination Divida with the same entidade and code. If there is none, a copy
     * with a cleared id and the destination exercicio is saved and returned, so later lookups in
     * the same call find it. A null Divida fails at
     * getEntidade.
     */
    private Divida findOrCloneDivida(EspelhamentoCalculoDTO request, Divida divida) {
        return dividaRepository.findByEntidadeAndExercicioAndDivida(divida.getEntidade(),
                        request.getExercicioDestino(), divida.getDivida())
                .orElseGet(() -> cloneDivida(request, divida));
    }

    /**
     * The clone keeps the source's entidade and code, which are the keys findOrCloneDivida matches
     * on, so a later row with the same Divida reuses this record.
     */
    private Divida cloneDivida(EspelhamentoCalculoDTO request, Divida divida) {
        Divida newDivida = (Divida) cloneEntity(divida);
        newDivida.setId(null);
        newDivida.setExercicio(request.getExercicioDestino());
        // The shallow clone shares the source's child lists; Hibernate refuses two owners of one
        // collection, so the copy starts with its own empty lists.
        newDivida.setTributos(new ArrayList<>());
        newDivida.setFormasPagamento(new ArrayList<>());
        newDivida.setGruposVencimento(new ArrayList<>());
        newDivida.setDescontosPorDia(new ArrayList<>());
        return dividaRepository.save(newDivida);
    }

    /**
     * Unlike the Divida lookup, this repository returns null rather than an Optional when nothing
     * matches. A null tributo argument fails at getEntidade.
     */
    private Tributo findOrCloneTributo(EspelhamentoCalculoDTO request, Tributo tributo) {
        Tributo found = tributoRepository
                .findByEntidadeAndExercicioAndTributo(tributo.getEntidade(),
                        request.getExercicioDestino(), tributo.getTributo());

        if (Objects.nonNull(found)) {
            return found;
        }

        return cloneTributo(request, tributo);
    }

    /**
     * Only the id and exercicio change. The clone is saved immediately, so later rows with the
     * same entidade and code find it instead of cloning again.
     */
    private Tributo cloneTributo(EspelhamentoCalculoDTO request, Tributo tributo) {
        Tributo newTributo = (Tributo) cloneEntity(tributo);
        newTributo.setId(null);
        newTributo.setExercicio(request.getExercicioDestino());
        return tributoRepository.save(newTributo);
    }
}
