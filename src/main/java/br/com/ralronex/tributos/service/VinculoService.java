/*
 * Looks up Vinculo records by type through VinculoRepository, on top of the generic CRUD
 * operations of CrudService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.repository.VinculoRepository;

import java.util.List;

import javax.persistence.EntityNotFoundException;

import org.springframework.stereotype.Service;

@Service
public class VinculoService extends CrudService<Vinculo, Long> {

    private final VinculoRepository vinculoRepository;

    public VinculoService(VinculoRepository vinculoRepository) {
        this.vinculoRepository = vinculoRepository;
    }

    /**
     * Returns the active links of type DEVEDORSOLIDARIO for the AVULSO registration type; the list
     * may be empty.
     */
    public List<Vinculo> findVinculoDevedorSolidarioAndCadastroAvulso() {
        return vinculoRepository.findByTipoVinculoAndTiposCadastroAndAtivoTrue(TipoVinculo.DEVEDORSOLIDARIO, TipoCadastro.AVULSO);
    }

    public Vinculo findVinculoByTipoVinculo(TipoVinculo tipoVinculo) {
        // When several links share the type, the first returned by the repository wins; none
        // raises EntityNotFoundException naming the type's description.
        return vinculoRepository.findByTipoVinculo(tipoVinculo).stream().findFirst()
                .orElseThrow(() -> new EntityNotFoundException(
                        String.format("Não foi encontrado Vinculo com o tipo %s", tipoVinculo.getDescricao())
                ));
    }

}
