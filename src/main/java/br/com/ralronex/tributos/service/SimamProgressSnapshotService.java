/*
 * Stores and reads SIM-AM progress snapshots in Redis, keyed by execution id, each kept for one
 * day. Both operations do nothing when the tributos.redis-snapshot.enabled property is false, the
 * id is missing or no RedisTemplate bean exists. Redis errors are logged rather than thrown, so
 * callers such as SimamBatchService fall back to rebuilding progress.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.notification.dto.MovimentacaoMensalProgressDTO;

import java.time.Duration;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Slf4j
@RequiredArgsConstructor
@Service
public class SimamProgressSnapshotService {

    private static final String ROUTINE_SLUG = "simam";
    private static final Duration TTL = Duration.ofDays(1);

    /**
     * Resolved on each call through getIfAvailable, so the service starts even when no
     * RedisTemplate bean is defined.
     */
    private final ObjectProvider<RedisTemplate<String, Object>> redisTemplateProvider;

    @Value("${tributos.redis-snapshot.enabled:true}")
    private boolean redisSnapshotEnabled;

    public void save(MovimentacaoMensalProgressDTO progress) {
        if (!redisSnapshotEnabled) {
            return;
        }
        if (progress == null || progress.getExecutionId() == null) {
            return;
        }

        RedisTemplate<String, Object> redisTemplate = redisTemplateProvider.getIfAvailable();
        if (redisTemplate == null) {
            return;
        }

        try {
            // The one-day TTL lets Redis drop snapshots of old executions without explicit
            // cleanup.
            redisTemplate.opsForValue().set(buildKey(progress.getExecutionId()), progress, TTL);
        } catch (Exception ex) {
            log.warn("Não foi possível persistir snapshot SIM-AM no Redis. executionId={}", progress.getExecutionId(), ex);
        }
    }

    public Optional<MovimentacaoMensalProgressDTO> findByExecutionId(Long executionId) {
        if (!redisSnapshotEnabled) {
            return Optional.empty();
        }
        if (executionId == null) {
            return Optional.empty();
        }

        RedisTemplate<String, Object> redisTemplate = redisTemplateProvider.getIfAvailable();
        if (redisTemplate == null) {
            return Optional.empty();
        }

        try {
            final Object raw = redisTemplate.opsForValue().get(buildKey(executionId));
            if (raw == null) {
                return Optional.empty();
            }
            // A stored value of another type raises ClassCastException inside the try, which is
            // logged and reported as empty.
            return Optional.of((MovimentacaoMensalProgressDTO) raw);
        } catch (Exception ex) {
            log.warn("Não foi possível recuperar snapshot SIM-AM do Redis. executionId={}", executionId, ex);
            return Optional.empty();
        }
    }

    private String buildKey(Long executionId) {
        return ProgressSnapshotKeyBuilder.build(ROUTINE_SLUG, executionId);
    }
}
