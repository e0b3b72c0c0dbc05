/*
 * Keeps the owners of a property registration in step with an ITBI owner list, and pages through a
 * registration's owners with an RSQL filter. atualizaProprietarios first drops owners missing from
 * the ITBI list and then creates the absent ones through createProprietario. It then copies each
 * owner's percentage and principal flag and saves the whole registration through
 * CadastroGeralService. Owners are matched by the id of their Pessoa throughout.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.ProprietarioItbi;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ProprietarioService extends CrudService<Proprietario, Long> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProprietarioService.class);

    private final CadastroGeralService cadastroGeralService;

    private final VinculoService vinculoService;

    public ProprietarioService(CadastroGeralService cadastroGeralService, VinculoService vinculoService) {
        this.cadastroGeralService = cadastroGeralService;
        this.vinculoService = vinculoService;
    }

    /**
     * The query is always limited to the given registration, and the caller's search is added as
     * an extra condition. Each Proprietario is then mapped to its Pessoa, and the page metadata is
     * kept.
     */
    public Page<Pessoa> findProprietariosPorCadastro(Long idCadastro, String search, Pageable pageable) {
        String baseFilter = String.format("cadastroGeral.id==%d", idCadastro);
        // The search is wrapped in parentheses below, so unbalanced parentheses would change how
        // it groups with the registration condition; such input is rejected before any query runs.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new IllegalArgumentException("Filtro de pesquisa inválido");
        }
        // For idCadastro 7 and search pessoa.nome==Ana this gives cadastroGeral.id==7 and
        // (pessoa.nome==Ana); a blank search leaves only the registration condition.
        String fullFilter = StringUtils.isNotBlank(search) ? baseFilter + " and (" + search + ")" : baseFilter;
        return findByRsql(fullFilter, pageable).map(Proprietario::getPessoa);
    }

    /**
     * Removal runs first so the creation step compares against the pruned list. The update step
     * runs last so that new and kept owners alike get the ITBI percentage and principal flag.
     */
    void atualizaProprietarios(CadastroGeral cadastroGeral, List<ProprietarioItbi> proprietariosItbi) {
        //Se o Proprietario existe na lista mas não na lista do ITBI, então ele deve ser removido
        cadastroGeral.getProprietarios().removeIf(proprietario ->
                proprietariosItbi.stream().noneMatch(proprietarioItbi ->
                        proprietario.getPessoa().getId().equals(proprietarioItbi.getId().getPessoa().getId())
                )
        );
        //Se o Proprietario não existe na lista, então ele deve ser criado
        proprietariosItbi.stream()
                .filter(proprietarioItbi -> cadastroGeral.getProprietarios().stream().noneMatch(proprietario ->
                        proprietario.getPessoa().getId().equals(proprietarioItbi.getId().getPessoa().getId())))
                .forEach(proprietarioItbi -> {
                    // The creation filter reads the live owner list for each ITBI entry after
                    // earlier additions, so two ITBI entries for the same Pessoa create only one
                    // owner.
                    Proprietario novoProprietario = createProprietario(cadastroGeral, proprietarioItbi);
                    cadastroGeral.getProprietarios().add(novoProprietario);
                });
        //Atualiza dados dos proprietários
        cadastroGeral.getProprietarios().forEach(proprietario -> {
            // When several ITBI entries share a Pessoa, only the first one supplies the values.
            Optional<ProprietarioItbi> proprietarioItbiOptional = proprietariosItbi
                    .stream()
                    .filter(proprietarioItbi -> proprietarioItbi.getId().getPessoa().getId().equals(proprietario.getPessoa().getId()))
                    .findFirst();
            proprietarioItbiOptional.ifPresent(proprietarioItbi -> {
                proprietario.setPercentual(proprietarioItbi.getPercentual());
                proprietario.setPrincipal(proprietarioItbi.getPrincipal());
                //Atualiza dados do cadastro se o proprietário for principal
                if (proprietarioItbi.getPrincipal()) {
                    // If more than one owner is flagged principal, the last one in the owner
                    // list's order becomes the registration's Pessoa.
                    cadastroGeral.setPessoa(proprietario.getPessoa());
                    cadastroGeral.setDataAlteracao(LocalDate.now());
                }
            });
        });

        LOGGER.info("Salvando dados do cadastro {} com id {}", cadastroGeral.getCadastroGeral(), cadastroGeral.getId());
        cadastroGeral.getProprietarios().forEach(proprietario ->
                LOGGER.debug("-> Proprietário {} pessoa {} cadastro com id {}", proprietario.getId(), proprietario.getPessoa().getId(), proprietario.getCadastroGeral().getId()));
        cadastroGeralService.save(cadastroGeral, null);
    }

    private Proprietario createProprietario(CadastroGeral cadastroGeral, ProprietarioItbi proprietarioItbi) {
        Proprietario proprietario = new Proprietario();
        proprietario.setPessoa(proprietarioItbi.getId().getPessoa());
        proprietario.setCadastroGeral(cadastroGeral);
        // The ITBI vinculo value is resolved to a Vinculo entity through VinculoService rather
        // than copied.
        proprietario.setVinculo(vinculoService.findOne(proprietarioItbi.getVinculo()));
        proprietario.setPercentual(proprietarioItbi.getPercentual());
        proprietario.setPrincipal(proprietarioItbi.getPrincipal());
        return proprietario;
    }

}
