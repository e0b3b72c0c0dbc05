/*
 * Serves the principal entity over REST, adding three lookups to the CRUD routes inherited from
 * CrudResource with Long ids. Each lookup asks the service for the principal entity or its DTO and
 * turns an empty Optional into 404. The brasão route also decodes the stored image bytes and
 * re-encodes them as JPEG in memory before returning them.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.EntidadeDTO;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.apache.tomcat.util.http.fileupload.ByteArrayOutputStream;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/entidades")
public class EntidadeResource extends CrudResource<Entidade, Long> {
    private final EntidadeServiceImpl entidadeService;

    public EntidadeResource(EntidadeServiceImpl entidadeService) {
        this.entidadeService = entidadeService;
    }

    /**
     * Whatever format the stored brasão was saved in, it is re-encoded as JPEG to match the
     * declared image/jpeg content type.
     */
    @GetMapping(value = "/principal/brasao", produces = MediaType.IMAGE_JPEG_VALUE)
    public ResponseEntity<byte[]> getBrasaoPrincipal() throws IOException {
        Optional<Entidade> entidadePrincipal = entidadeService.getEntidadePrincipal();
        if (entidadePrincipal.isPresent()) {
            // An entity without a brasão gets 404, the same answer as when no principal entity
            // exists.
            if (entidadePrincipal.get().getBrasao() == null) {
                return ResponseEntity.notFound().build();
            }
            BufferedImage bufferedImage = ImageIO.read(new ByteArrayInputStream(entidadePrincipal.get().getBrasao()));
            // ImageIO.read returns null when no installed reader recognizes the bytes, so stored
            // data that is not a readable image also answers 404 instead of throwing.
            if (bufferedImage == null) {
                return ResponseEntity.notFound().build();
            }
            // The image is drawn onto an opaque RGB canvas because JPEG has no alpha channel. The
            // white background passed to drawImage fills transparent pixels, so a transparent PNG
            // comes out on white rather than black.
            BufferedImage rgbImage = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = rgbImage.createGraphics();
            graphics.drawImage(bufferedImage, 0, 0, Color.WHITE, null);
            // The Graphics2D is disposed once drawing ends and before encoding.
            graphics.dispose();
            // This is Tomcat's fileupload ByteArrayOutputStream, not java.io's. It only buffers
            // the encoded image in memory.
            ByteArrayOutputStream outputJpg = new ByteArrayOutputStream();
            // ImageIO.write returns false when no writer is available for the "jpg" format name.
            // That is a server-side failure, so it maps to 500 rather than 404.
            if (!ImageIO.write(rgbImage, "jpg", outputJpg)) {
                return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
            }
            return ResponseEntity.ok(outputJpg.toByteArray());
        }

        return ResponseEntity.notFound().build();
    }

    @GetMapping("/principal/entidade")
    public ResponseEntity<Entidade> getEntidadePrincipal() {
        // Both principal lookups answer 404 rather than an empty body when no principal entity is
        // found.
        Optional<Entidade> entidadePrincipal = entidadeService.getEntidadePrincipal();
        return entidadePrincipal.map(ResponseEntity::ok).orElseGet(() -> ResponseEntity.notFound().build());
    }

    @GetMapping("/principal/entidade/info")
    public ResponseEntity<EntidadeDTO> getInfoEntidadePrincipal() {
        // The info route follows the same Optional-to-404 pattern, with the mapping to EntidadeDTO
        // done inside the service.
        Optional<EntidadeDTO> entidadeInfo = entidadeService.getInfoEntidadePrincipal();
        return entidadeInfo.map(ResponseEntity::ok).orElseGet(() -> ResponseEntity.notFound().build());
    }
}
