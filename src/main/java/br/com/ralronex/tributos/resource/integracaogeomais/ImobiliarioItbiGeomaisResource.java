/*
 * Serves ITBI records under /api/elogeo/itbi and builds each response DTO in two stages. First
 * ImobiliarioItbiGeomaisDTO.from converts the record itself, then each proprietário is added along
 * with a Vinculo fetched separately through VinculoService. The list and single-record endpoints
 * both run this conversion, so a page of n ITBIs with k owners each makes n·k vinculo lookups.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.dto.integracaogeomais.ImobiliarioItbiGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.ProprietarioItbiGeomaisDTO;
import br.com.ralronex.tributos.service.ImobiliarioItbiService;
import br.com.ralronex.tributos.service.VinculoService;

import io.swagger.annotations.ApiOperation;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/itbi")
public class ImobiliarioItbiGeomaisResource {

  private final ImobiliarioItbiService imobiliarioItbiService;
  private final VinculoService vinculoService;

  public ImobiliarioItbiGeomaisResource(ImobiliarioItbiService imobiliarioItbiService, VinculoService vinculoService) {
    this.imobiliarioItbiService = imobiliarioItbiService;
    this.vinculoService = vinculoService;
  }

  @ApiOperation("Retorna uma lista de itbi´s")
  @GetMapping
  public ResponseEntity<Page<ImobiliarioItbiGeomaisDTO>> findAll(Pageable page) {
    // Each entity in the page goes through entityToGeomaisDTO, so listings carry filled owner
    // lists too.
    Page<ImobiliarioItbiGeomaisDTO> itbis = imobiliarioItbiService.findAll(page).map(this::entityToGeomaisDTO);
    return ResponseEntity.ok(itbis);
  }

  @ApiOperation("Retorna um itbi pelo campo IdSequencia")
  @GetMapping("/{id}")
  public ResponseEntity<ImobiliarioItbiGeomaisDTO> findById(@PathVariable Long id) {
    // An absent id throws EloValidationException; id 15 gives a message ending "id '15'.".
    ImobiliarioItbiGeomaisDTO imobiliarioItbiGeomaisDTO = imobiliarioItbiService.findById(id)
      .map(this::entityToGeomaisDTO)
      .orElseThrow(() -> new EloValidationException(
        String.format("Não foi possível encontrar o ITBI com o id '%d'.", id))
      );
    return ResponseEntity.ok(imobiliarioItbiGeomaisDTO);
  }

  /**
   * Relies on the DTO returned by from() exposing a proprietarios list that accepts additions;
   * owners are appended in the order getProprietarios() yields them.
   */
  private ImobiliarioItbiGeomaisDTO entityToGeomaisDTO(ImobiliarioItbi imobiliarioItbi) {
    ImobiliarioItbiGeomaisDTO imobiliario = ImobiliarioItbiGeomaisDTO.from(imobiliarioItbi);
    imobiliarioItbi.getProprietarios().forEach(proprietarioItbi -> {
      // getVinculo supplies the key that findOne resolves, which means one service call per owner
      // before conversion.
      Vinculo vinculo = vinculoService.findOne(proprietarioItbi.getVinculo());
      imobiliario.getProprietarios().add(ProprietarioItbiGeomaisDTO.from(proprietarioItbi, vinculo));
    });
    return imobiliario;
  }

}
