/*
 * Drives the machines' pasture screens through Cobblemon's pasture packets and checks how the mod
 * answers them. It covers assigning and removing Pokémon, refusals with chat messages, screen
 * resyncs, tethered workers spawning, and release when a machine breaks. A helper right-clicks a
 * machine to open its screen, then sends a packet carrying that screen's pastureId. An empty
 * `handled` record on Cobblemon's own handler shows the mod answered the packet itself. The JVM is
 * shared, so the constructor resets the handler records, the player's pasture link, the
 * sent-packet log and the show-outside setting.
 */
package com.selvomex.cobblemon_workforce

import com.cobblemon.mod.common.CobblemonNetwork
import com.cobblemon.mod.common.api.net.NetworkPacket
import com.cobblemon.mod.common.api.pasture.PastureLinkManager
import com.cobblemon.mod.common.api.pasture.PasturePermissions
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.net.messages.client.pasture.ClosePasturePacket
import com.cobblemon.mod.common.net.messages.client.pasture.OpenPasturePacket
import com.cobblemon.mod.common.net.messages.client.pasture.PokemonPasturedPacket
import com.cobblemon.mod.common.net.messages.client.pasture.PokemonUnpasturedPacket
import com.cobblemon.mod.common.net.messages.server.pasture.PasturePokemonPacket
import com.cobblemon.mod.common.net.messages.server.pasture.SetPastureConflictPacket
import com.cobblemon.mod.common.net.messages.server.pasture.UnpastureAllPokemonPacket
import com.cobblemon.mod.common.net.messages.server.pasture.UnpasturePokemonPacket
import com.cobblemon.mod.common.net.serverhandling.pasture.PasturePokemonHandler
import com.cobblemon.mod.common.net.serverhandling.pasture.SetPastureConflictHandler
import com.cobblemon.mod.common.net.serverhandling.pasture.UnpastureAllPokemonHandler
import com.cobblemon.mod.common.net.serverhandling.pasture.UnpasturePokemonHandler
import com.cobblemon.mod.common.pokemon.Pokemon
import com.selvomex.cobblemon_workforce.block.CobblemonWorkforceBlocks
import com.selvomex.cobblemon_workforce.block.entity.PokeGeneratorBlockEntity
import com.selvomex.cobblemon_workforce.config.CobblemonWorkforceConfig
import com.selvomex.cobblemon_workforce.pasture.WorkforcePastureHost
import com.selvomex.cobblemon_workforce.registry.ModRegistry
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.Items
import net.minecraft.world.level.block.Block
import net.minecraft.world.phys.AABB
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

class PastureTest {
    /**
     * JUnit builds a new instance for each test method by default, so each test gets its own game.
     */
    private val game = TestGame()
    private val pos = BlockPos(0, 64, 0)

    init {
        // Tests share one JVM: the stand-ins' records and links and the config start afresh.
        listOf(PasturePokemonHandler.handled, UnpasturePokemonHandler.handled, UnpastureAllPokemonHandler.handled, SetPastureConflictHandler.handled).forEach { it.clear() }
        // Drops any pasture link left for the player, so the test without a linked machine really
        // has none.
        PastureLinkManager.removeLink(game.player.uuid)
        CobblemonNetwork.clearSent()
        // Restores the value that the hidden-worker test switches off.
        showPokemonOutside(true)
    }

    /** Right-clicks pos (either half) as [who] with [held] and returns the pasture screen that opened. */
    private fun open(at: BlockPos = pos, who: ServerPlayer = game.player, held: ItemStack = ItemStack.EMPTY): OpenPasturePacket {
        who.setItemInHand(InteractionHand.MAIN_HAND, held)
        who.useBlock(at)
        // Takes the latest screen sent to that player, so older screens still in the log are
        // ignored.
        return CobblemonNetwork.sentTo(who).filterIsInstance<OpenPasturePacket>().last()
    }

    /** The config only sets its values from the file; the test sets this one directly. */
    private fun showPokemonOutside(show: Boolean) =
        CobblemonWorkforceConfig::class.java.getDeclaredField("showPokemonOutside").apply { isAccessible = true }.setBoolean(null, show)

    /**
     * Delivers the packet as if [who] had sent it to the server.
     */
    private fun send(packet: NetworkPacket, who: ServerPlayer = game.player) = CobblemonNetwork.sendToServer(who, packet)

    /** Opens the machine at [at] and sends the Pokémon through the screen; returns the chat line it gave. */
    private fun pasture(pokemon: Pokemon, at: BlockPos = pos): String {
        // Opens a fresh screen on every call, so the pastureId sent is never stale.
        send(PasturePokemonPacket(pokemon.uuid, open(at).pastureId))
        return game.chat().last()
    }

    /**
     * Every Pokémon entity within 16 blocks of the block's box, not only the machine's own worker.
     */
    private fun workers(at: BlockPos = pos): List<PokemonEntity> =
        game.level.getEntitiesOfClass(PokemonEntity::class.java, AABB(at).inflate(16.0)) { true }

    /**
     * The generator's block entity is asked directly, and any other machine is cast to
     * WorkforcePastureHost; the cast fails if the block holds neither.
     */
    private fun stored(at: BlockPos = pos): List<UUID> = when (val be = game.level.getBlockEntity(at)) {
        is PokeGeneratorBlockEntity -> be.storedPokemonIdsFor(game.player)
        else -> (be as WorkforcePastureHost).storedPokemonIdsFor(game.player)
    }

    @Test
    fun `a grass Pokemon is assigned to a farm and removed through the pasture screen`() {
        game.place(CobblemonWorkforceBlocks.POKE_FARM, pos)
        val oddish = game.pokemon("Oddish", ElementalTypes.GRASS)
        // A non-upgrade item on the top half opens the farm's screen: one slot, adding allowed.
        val screen = open(pos.above(), held = ItemStack(Items.COAL))
        assertEquals(1, screen.limit)
        assertEquals(true, screen.permissions.canPasture)
        // Clears the log, so sent[0] and sent[1] below are exactly the replies to the assignment.
        CobblemonNetwork.clearSent()

        send(PasturePokemonPacket(oddish.uuid, screen.pastureId))
        assertEquals(listOf(oddish.uuid), stored())
        // A tether id marks the Pokémon as assigned, and the refusal test uses such an id to get
        // the already-assigned message.
        assertTrue(oddish.tetheringId != null)
        val sent = CobblemonNetwork.sentTo(game.player)
        // The first reply is the pastured notice for this Pokémon.
        assertEquals(oddish.uuid, (sent[0] as PokemonPasturedPacket).pasturePokemonDataDTO.pokemonId)
        // The second reply resends the screen under the same pastureId, now listing the Pokémon
        // with adding switched off, since the farm's one slot is taken.
        val resync = sent[1] as OpenPasturePacket
        assertEquals(screen.pastureId, resync.pastureId)
        assertEquals(listOf(oddish.uuid), resync.pastureMons.map { it.pokemonId })
        assertEquals(false, resync.permissions.canPasture)
        assertEquals("Oddish is now helping nearby crops.", game.chat().last())
        // The mod answered the packet itself, so Cobblemon's own handler recorded nothing.
        assertTrue(PasturePokemonHandler.handled.isEmpty())

        // The worker entity only appears after a tick.
        game.tick()
        val worker = workers().single()
        assertEquals(oddish, worker.pokemon)
        assertEquals(oddish.tetheringId, worker.tethering!!.tetheringId)
        assertEquals(pos, worker.tethering!!.pasturePos)
        // The worker must stay within the configured wander range of the machine, with 2 blocks of
        // slack.
        assertTrue(worker.blockPosition().distManhattan(pos) <= CobblemonWorkforceConfig.pokemonWanderRange + 2)

        CobblemonNetwork.clearSent()
        send(UnpasturePokemonPacket(oddish.uuid))
        assertNull(oddish.tetheringId)
        assertEquals(emptyList<UUID>(), stored())
        // Removal replies in the same order as assignment: the unpastured notice, then the
        // resynced screen, now empty.
        assertEquals(PokemonUnpasturedPacket(oddish.uuid), CobblemonNetwork.sentTo(game.player)[0])
        assertEquals(emptyList<Any>(), (CobblemonNetwork.sentTo(game.player)[1] as OpenPasturePacket).pastureMons)
        assertTrue(UnpasturePokemonHandler.handled.isEmpty())
    }

    @Test
    fun `assignments are refused with their messages and leave nothing stored`() {
        game.place(CobblemonWorkforceBlocks.POKE_FARM, pos)
        val vacuumPos = BlockPos(8, 64, 0)
        game.place(CobblemonWorkforceBlocks.POKE_VACUUM, vacuumPos)
        // Health 0 makes it count as fainted.
        val fainted = game.pokemon("Bellsprout", ElementalTypes.GRASS).apply { currentHealth = 0 }
        // A tether id from elsewhere makes it count as already assigned.
        val tethered = game.pokemon("Tangela", ElementalTypes.GRASS).apply { tetheringId = UUID.randomUUID() }
        val water = game.pokemon("Psyduck", ElementalTypes.WATER)

        // Refusals are checked in turn: wrong type, fainted, already assigned, then an accepted
        // type with no open slot.
        assertEquals("Only Water-type, Grass-type, and Normal-type Pokemon can help this farm assistant.", pasture(game.pokemon("Charmander", ElementalTypes.FIRE)))
        assertEquals("Fainted Pokemon cannot help this farm assistant.", pasture(fainted))
        assertEquals("That Pokemon is already assigned somewhere else.", pasture(tethered))
        // A fresh farm only has its Grass slot.
        assertEquals("This Farm Assistant does not have an available slot for that Pokemon type.", pasture(water))
        // None of the refused Pokémon was stored or tethered.
        assertEquals(emptyList<UUID>(), stored())
        assertNull(water.tetheringId)

        // The vacuum has one slot: a second Normal Pokémon finds it full.
        pasture(game.pokemon("Rattata", ElementalTypes.NORMAL), vacuumPos)
        assertEquals("This Poke Vacuum is full.", pasture(game.pokemon("Meowth", ElementalTypes.NORMAL), vacuumPos))
        // Only Rattata was stored.
        assertEquals(1, stored(vacuumPos).size)

        // A packet from an older screen closes the screen and changes nothing.
        val oddish = game.pokemon("Oddish", ElementalTypes.GRASS)
        // The next open issues a new pastureId, so this one becomes stale.
        val stale = open().pastureId
        open()
        CobblemonNetwork.clearSent()
        send(PasturePokemonPacket(oddish.uuid, stale))
        // The only reply is a close, with no pastured notice and no resync.
        assertTrue(CobblemonNetwork.sentTo(game.player).single() is ClosePasturePacket)
        assertNull(oddish.tetheringId)
        assertTrue(PasturePokemonHandler.handled.isEmpty())
    }

    @Test
    fun `only the owner removes, conflicts are claimed, and breaking releases`() {
        game.place(CobblemonWorkforceBlocks.POKE_GENERATOR, pos)
        val pika = game.pokemon("Pikachu", ElementalTypes.ELECTRIC)
        pasture(pika)
        // A second player on the same server who does not own Pikachu.
        val misty = game.server.addPlayer("Misty")

        // Another player's screen on the same machine: removing one or all closes it, nothing changes.
        open(who = misty)
        CobblemonNetwork.clearSent()
        send(UnpasturePokemonPacket(pika.uuid), misty)
        send(UnpastureAllPokemonPacket(), misty)
        // One close packet for each of Misty's two removal packets.
        assertEquals(2, CobblemonNetwork.sentTo(misty).filterIsInstance<ClosePasturePacket>().size)
        assertEquals(listOf(pika.uuid), stored())
        val tether = pika.tetheringId
        assertTrue(tether != null)

        // Conflict settings mean nothing to a machine: claimed, nothing changed.
        send(SetPastureConflictPacket(true))
        // The packet never reached Cobblemon's handler, and Pikachu's tether stays as it was.
        assertTrue(SetPastureConflictHandler.handled.isEmpty())
        assertEquals(tether, pika.tetheringId)

        // The owner removes all of theirs.
        val raichu = game.pokemon("Raichu", ElementalTypes.ELECTRIC)
        // Using the slot upgrade on the generator gives it room for Raichu beside Pikachu.
        game.hold(ItemStack(ModRegistry.POKE_GENERATOR_SLOT_UPGRADE.get()))
        game.player.useBlock(pos)
        pasture(raichu)
        CobblemonNetwork.clearSent()
        send(UnpastureAllPokemonPacket())
        // Remove-all sends one unpastured notice for each of the owner's Pokémon.
        assertEquals(setOf(pika.uuid, raichu.uuid), CobblemonNetwork.sentTo(game.player).filterIsInstance<PokemonUnpasturedPacket>().map { it.pokemonId }.toSet())
        assertNull(pika.tetheringId)
        assertNull(raichu.tetheringId)
        assertTrue(UnpastureAllPokemonHandler.handled.isEmpty())

        // Breaking the machine releases the Pokémon working in it, and its worker leaves.
        pasture(pika)
        // A tick spawns the worker, so the test can see it disappear when the block breaks.
        game.tick()
        assertEquals(1, workers().size)
        // Breaking the upper half is enough to release the Pokémon.
        game.player.breakBlock(pos.above())
        assertNull(pika.tetheringId)
        assertEquals(emptyList<PokemonEntity>(), workers())
    }

    @Test
    fun `packets reach Cobblemon's own handlers when no machine is linked`() {
        val pika = game.pokemon("Pikachu", ElementalTypes.ELECTRIC)
        // A random pastureId and no link mean no machine claims any of these packets.
        send(PasturePokemonPacket(pika.uuid, UUID.randomUUID()))
        send(UnpasturePokemonPacket(pika.uuid))
        send(UnpastureAllPokemonPacket())
        send(SetPastureConflictPacket(false))
        // Each of Cobblemon's handlers recorded exactly one packet.
        assertEquals(1, PasturePokemonHandler.handled.size)
        assertEquals(1, UnpasturePokemonHandler.handled.size)
        assertEquals(1, UnpastureAllPokemonHandler.handled.size)
        assertEquals(1, SetPastureConflictHandler.handled.size)
        // The Pokémon stays untethered.
        assertNull(pika.tetheringId)
    }

    @Test
    fun `with show_pokemon_outside off the worker is hidden and still works`() {
        // Sets the static config field for this test only; the next test's constructor turns it
        // back on.
        showPokemonOutside(false)
        game.place(CobblemonWorkforceBlocks.POKE_GENERATOR, pos)
        pasture(game.pokemon("Pikachu", ElementalTypes.ELECTRIC))
        // Ten ticks at 115 RF/t give the 1150 RF checked below, even though no worker entity is
        // out.
        game.tick(10)
        // No Pokémon entity exists within 16 blocks.
        assertEquals(emptyList<PokemonEntity>(), workers())
        // base 100, level 50, IV 31: 115 RF/t.
        assertEquals(1150, (game.level.getBlockEntity(pos) as PokeGeneratorBlockEntity).energyStored)
    }

    @Test
    fun `each machine takes its own type and refuses another`() {
        // One row per machine: the type it takes, a type it refuses, and the two chat lines
        // expected.
        data class Rule(val block: Block, val accepted: ElementalType, val refused: ElementalType, val pastured: String, val wrongType: String)
        val rules = listOf(
            Rule(CobblemonWorkforceBlocks.POKE_GENERATOR, ElementalTypes.ELECTRIC, ElementalTypes.FIRE, "is now producing 115 RF/t from Attack Base Stat.", "Only Electric-type Pokemon can power this generator."),
            Rule(CobblemonWorkforceBlocks.POKE_FARM, ElementalTypes.GRASS, ElementalTypes.FIRE, "is now helping nearby crops.", "Only Water-type, Grass-type, and Normal-type Pokemon can help this farm assistant."),
            Rule(CobblemonWorkforceBlocks.POKE_VACUUM, ElementalTypes.NORMAL, ElementalTypes.GRASS, "is now collecting nearby items.", "Only Normal-type Pokemon can power this vacuum."),
            Rule(CobblemonWorkforceBlocks.POKE_MINER, ElementalTypes.ROCK, ElementalTypes.ELECTRIC, "is now mining nearby stone.", "Only Rock-type, Normal-type, Water-type, and Fire-type Pokemon can help this miner."),
            Rule(CobblemonWorkforceBlocks.POKE_CRUSHER, ElementalTypes.STEEL, ElementalTypes.FIRE, "is now crushing nearby ores.", "Only Steel-type and Normal-type Pokemon can help this crusher."),
            Rule(CobblemonWorkforceBlocks.POKE_BREEDER, ElementalTypes.FAIRY, ElementalTypes.NORMAL, "is now helping nearby animals breed.", "Only Fairy-type Pokemon can help this breeder."),
            Rule(CobblemonWorkforceBlocks.POKE_FURNACE, ElementalTypes.FIRE, ElementalTypes.WATER, "is now heating this furnace.", "Only Fire-type Pokemon can heat this furnace."),
            Rule(CobblemonWorkforceBlocks.POKE_LUMBER, ElementalTypes.FIGHTING, ElementalTypes.ROCK, "is now helping harvest wood.", "Only Fighting-type, Normal-type, and Grass-type Pokemon can help this wood assistant."),
        )
        // Machines stand 6 blocks apart at x = -21 + 6i, from -21 for i = 0 to 21 for i = 7, all
        // on the dirt floor that spans -24 to 24.
        val workers = rules.mapIndexed { i, rule ->
            val at = BlockPos(-21 + 6 * i, 64, 0)
            // The message names the block if placement fails.
            assertTrue(game.place(rule.block, at), "place ${rule.block}")
            val refused = game.pokemon("Refused$i", rule.refused)
            // The refused Pokémon goes first, while the single slot is still free.
            assertEquals(rule.wrongType, pasture(refused, at))
            assertNull(refused.tetheringId)
            val accepted = game.pokemon("Worker$i", rule.accepted)
            // The success line starts with the Pokémon's name.
            assertEquals("Worker$i ${rule.pastured}", pasture(accepted, at))
            assertEquals(listOf(accepted.uuid), stored(at), "stored in ${rule.block}")
            assertTrue(accepted.tetheringId != null)
            // The resynced screen: one slot, now taken.
            val screen = CobblemonNetwork.sentTo(game.player).filterIsInstance<OpenPasturePacket>().last()
            assertEquals(listOf(accepted.uuid), screen.pastureMons.map { it.pokemonId })
            // Once its one slot holds a Pokémon, every machine's screen reports adding as off.
            assertEquals(PasturePermissions(false, false, 1), screen.permissions)
            accepted
        }
        // The mod answered every assignment itself.
        assertTrue(PasturePokemonHandler.handled.isEmpty())
        // One tick spawns all eight workers, and each must be tethered to its own machine's
        // position.
        game.tick()
        workers.forEachIndexed { i, worker ->
            assertEquals(BlockPos(-21 + 6 * i, 64, 0), worker.entity!!.tethering!!.pasturePos, "worker of ${rules[i].block}")
        }
    }
}
