/*
 * Services livros: it lists them with a per-livro count of registros, returns a summary, and
 * builds the print request for the livro report and its subreports. It also fills each livro's
 * registro ids before saving and deletes by composite key.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;
import br.com.ralronex.tributos.report.loader.LivroDividaAtivaParamLoader;
import br.com.ralronex.tributos.repository.LivroRepository;

import com.google.common.collect.Sets;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class LivroService extends CrudService<Livro, LivroId> {

    private final LivroRepository livroRepository;
    private final LivroDividaAtivaParamLoader livroDividaAtivaParamLoader;

    LivroService(LivroRepository livroRepository,
                 LivroDividaAtivaParamLoader livroDividaAtivaParamLoader) {
        this.livroRepository = livroRepository;
        this.livroDividaAtivaParamLoader = livroDividaAtivaParamLoader;
    }

    @Override
    protected void beforeSave(Livro entity, Authentication authentication) {
        super.beforeSave(entity, authentication);
        // Runs after the inherited hook, so the entity's own id setup sees whatever that hook
        // prepared.
        entity.setLivroRegistroId();
    }

    public Page<LivroDTO> getLivros(String search, Pageable page) {
        // A null, empty or whitespace search falls through to the unfiltered findAll below.
        if (!StringUtils.isBlank(search)) {
            Specification<Livro> specification = Specification
                    .where(RsqlUtils.createSpecFrom(getEm(), Livro.class, search, Optional.empty()));
            // countTotalRegistros runs once per livro on the page, so a page of 20 livros issues
            // 20 count queries besides the page query.
            return livroRepository.findAll(specification, page)
                    .map(livro -> LivroDTO.ofWithTotal(livro, livroRepository.countTotalRegistros(livro)));
        }
        return livroRepository.findAll(page)
                .map(livro -> LivroDTO.ofWithTotal(livro, livroRepository.countTotalRegistros(livro)));
    }

    public LivroDTO getLivroResumo(Long entidade, Long exercicio, Long livro) {
        return livroRepository.getLivroResumo(entidade, exercicio, livro);
    }

    /**
     * Builds a tributário-module print request for report REL_LIVRO_DA. Its parameters come from
     * the loader called with false, and its subreports are all restricted to this livro's key.
     */
    public ImprimirRelatorioDTO getImprimirLivro(Long entidade, Long exercicio, Long livro) {
        Integer REL_LIVRO_DA = 126;
        // The filter is SQL-style text on alias "a" with the three key values formatted in as
        // decimals, and it is passed through unchanged to each subreport.
        String filtro = String.format("(a.Entidade = %d and a.Exercicio = %d and a.livro = %d)", entidade, exercicio, livro);
        ImprimirRelatorioDTO imprimirRelatorioDTO = new ImprimirRelatorioDTO();
        imprimirRelatorioDTO.setModulo(ModuloEnum.MODULO_TRIBUTARIO.getValue());
        imprimirRelatorioDTO.setRelatorio(REL_LIVRO_DA);
        imprimirRelatorioDTO.setListParametros(livroDividaAtivaParamLoader.load(false));
        imprimirRelatorioDTO.setSubReports(createSubreportLivro(filtro));
        return imprimirRelatorioDTO;
    }

    /**
     * The three subreports share the same filter text. They are held in a HashSet, whose iteration
     * order is not guaranteed.
     */
    private SubReportDTO createSubreportLivro(String filtro) {
        SubReportDTO subReportDTO = new SubReportDTO();
        subReportDTO.setItems(Sets.newHashSet(
                new SubReportItemDTO("TermoAbertura", filtro),
                new SubReportItemDTO("TermoEncerramento", filtro),
                new SubReportItemDTO("Registro", filtro))
        );
        return subReportDTO;
    }

    /**
     * Deletes by composite key straight through the repository.
     */
    public void deleteById(LivroId livroId) {
        livroRepository.deleteById(livroId);
    }
}
